package app.base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.yz.jdd.base.activity.BaseView;

/**
 * Base of the presenters that outlive a request: knows its screen, so that answers arriving after
 * the screen is gone can be dropped.
 */
public class BasePresenter {
    private final Context context;
    private final BaseView view;

    public BasePresenter(Context context, BaseView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * True once the screen is gone: an Activity finishing or destroyed, a Fragment no longer added.
     */
    public boolean isDetached() {
        // The view is checked before the context. Anything that is neither an Activity nor a
        // Fragment counts as detached only when both the view and the context are null.
        Object screen = view != null ? view : context;
        if (screen instanceof Activity) {
            Activity activity = (Activity) screen;
            return activity.isFinishing() || activity.isDestroyed();
        }
        if (screen instanceof Fragment) {
            return !((Fragment) screen).isAdded();
        }
        return screen == null;
    }
}
