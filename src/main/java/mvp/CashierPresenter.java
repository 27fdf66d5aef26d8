package mvp;

import android.text.TextWatcher;

/**
 * Keeps the cashier's amount fields well formed.
 */
public interface CashierPresenter extends BasePresenter {

    /**
     * The watcher for the total field (true) or the not-discounted field (false).
     */
    TextWatcher getTextWatcher(boolean isTotalField);
}
