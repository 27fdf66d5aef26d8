package mvp;

/**
 * The cashier keypad screen as its presenter sees it: two amount fields, the total (isTotalField
 * true) and the amount not taking part in discounts (false).
 */
public interface CashierView {

    /**
     * Whether a total above zero has been entered, so that payment may start.
     */
    void isActive(boolean active);

    void setPresenter(CashierPresenter presenter);

    /**
     * length is the end of the new text, so the cursor goes after the last character.
     */
    void setSelection(boolean isTotalField, int length);

    /**
     * Replacing the text calls the field's watcher again.
     */
    void setTextInput(boolean isTotalField, String amount);

    void setTextSize(int textSize, boolean isTotalField);

    /**
     * The text of a field changed (after formatting).
     */
    void onText(boolean isTotalField, String amount);
}
