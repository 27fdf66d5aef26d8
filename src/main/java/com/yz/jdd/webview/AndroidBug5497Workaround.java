package com.yz.jdd.webview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shrinks the screen's content to the part the soft keyboard leaves visible (Android does not do it
 * for windows that draw under the status bar, issue 5497), so that a page's focused input stays in view.
 */
public class AndroidBug5497Workaround {

    private final View child;
    private final FrameLayout.LayoutParams params;
    private int usableHeightPrevious;

    /**
     * Call after setContentView, since the content's first child must already exist.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        child = content.getChildAt(0);
        params = (FrameLayout.LayoutParams) child.getLayoutParams();
        child.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeChild);
    }

    private void resizeChild() {
        Rect visible = new Rect();
        child.getWindowVisibleDisplayFrame(visible);
        int usableHeightNow = visible.bottom - visible.top;
        // Layout passes come often; only a change in visible height resizes, which also keeps
        // requestLayout from triggering itself over and over.
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        usableHeightPrevious = usableHeightNow;
        int fullHeight = child.getRootView().getHeight();
        // More than a quarter of the screen hidden counts as a keyboard. On a 2000 px screen, the
        // visible bottom must be above 1500.
        if (fullHeight - visible.bottom > fullHeight / 4) {
            // the keyboard covers the bottom: end the content where the keyboard starts
            int[] location = new int[2];
            child.getLocationOnScreen(location);
            // The height runs from the child's top on screen to the keyboard's top.
            params.height = visible.bottom - location[1];
        } else {
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        child.requestLayout();
    }
}
