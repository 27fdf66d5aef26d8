package keyboard;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beikehaodian.smartshop.R;
import com.yz.jdd.widget.keyboard.MyKeyBoardView;

import java.math.BigDecimal;
import java.util.List;

/**
 * The cashier's amount keypad. It puts its own MyKeyBoardView (layout keyboard_view2) at the bottom
 * of the activity's content and types into the attached EditText: digits, ".", delete and clear,
 * and in the count keyboard "+" to add up several amounts. The pay key calls OnShowListener, the
 * hide key folds the keypad away and calls OnHideListener.
 * <p>
 * Amount mode (no count view): the EditText holds the amount being typed.
 * Count mode (a count view is attached): the count view shows the sum being typed ("12+3.5") and
 * the EditText its total ("15.5").
 */
public class KeyboardView2 {
    /**
     * This must match the clear key's code in the keyboard XML. It stays clear of the platform's
     * own negative codes, -1 to -6.
     */
    public static final int CODE_CLEAR = -10;
    /**
     * The hide key uses the platform's cancel code (-3), and the layout XML must use the same
     * code.
     */
    public static final int CODE_HIDE = Keyboard.KEYCODE_CANCEL;
    /**
     * "+" and "." use their character codes, so onKey can turn any non-special code into its key
     * string with a char cast.
     */
    public static final int CODE_PLUS = '+';
    public static final int CODE_DOT = '.';

    // Up to 8 integer digits and 2 decimals, no leading zeros.
    private static final String AMOUNT_PATTERN = "(0|[1-9]\\d{0,7})?(\\.\\d{0,2})?";

    public interface KeyInputListener {
        /**
         * Called after a key changed (or tried to change) the input. key is the digit, ".",
         * "+", "delete" or "clear".
         */
        void onKeyInput(String key, EditText editText);
    }

    public interface OnHideListener {
        void onHide();
    }

    public interface OnShowListener {
        /** The pay key was pressed. */
        void onShow();
    }

    private final MyKeyBoardView keyboardView;
    private EditText editText;
    private TextView countView;
    /** The sum typed in count mode, such as "12+3.5". */
    private String expression = "";

    private KeyInputListener keyInputListener;
    private OnHideListener onHideListener;
    private OnShowListener onShowListener;

    /**
     * @param payTypes the pay types the pay key collects; the caller checks them when it is pressed
     * @param show     whether the keypad is shown at once
     */
    public KeyboardView2(Activity activity, int xmlLayoutResId, String okText, String clearText,
                         List<String> payTypes, boolean show) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The view is inflated without attaching, then added once with bottom gravity, so it
        // overlays the bottom of the content frame.
        keyboardView = (MyKeyBoardView) activity.getLayoutInflater().inflate(R.layout.keyboard_view2, content, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        content.addView(keyboardView, params);

        Keyboard keyboard = new Keyboard(activity, xmlLayoutResId);
        for (Keyboard.Key key : keyboard.getKeys()) {
            // MyKeyBoardView paints the pay key's label itself; the clear key gets its label here.
            if (key.codes[0] == CODE_CLEAR) {
                key.label = clearText;
            }
        }
        keyboardView.setOkButton(okText);
        keyboardView.setClearButton(clearText);
        keyboardView.setKeyboard(keyboard);
        // Turns off the key preview popups.
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(actionListener);
        keyboardView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setKeyInputListener(KeyInputListener listener) {
        this.keyInputListener = listener;
    }

    public void setOnHideClickListener(OnHideListener listener) {
        this.onHideListener = listener;
    }

    public void setOnShowListener(OnShowListener listener) {
        this.onShowListener = listener;
    }

    /**
     * Types into editText from now on. With a count view the keypad works in count mode.
     */
    public void attachInput(TextView countView, EditText editText) {
        this.countView = countView;
        this.editText = editText;
        // The keypad replaces the system keyboard on this field.
        editText.setShowSoftInputOnFocus(false);
        editText.requestFocus();
        // Without a count view the keypad works in amount mode. The sum typed so far in expression
        // is kept across attachments.
        if (countView != null) {
            countView.setText(expression);
        }
    }

    /**
     * Starts the count-mode sum from text already in the field (an amount shown again).
     */
    public void setInputText(String text) {
        // Only the count view is updated here. The EditText gets the new total at the next key
        // press.
        expression = text == null ? "" : text;
        if (countView != null) {
            countView.setText(expression);
        }
    }

    public void showKeyboard() {
        keyboardView.setVisibility(View.VISIBLE);
    }

    private void hideKeyboard() {
        keyboardView.setVisibility(View.GONE);
        if (onHideListener != null) {
            onHideListener.onHide();
        }
    }

    private void onKey(int code) {
        // The pay and hide keys work with no field attached, and they never reach
        // keyInputListener.
        if (code == Keyboard.KEYCODE_DONE) {
            if (onShowListener != null) {
                onShowListener.onShow();
            }
            return;
        }
        if (code == CODE_HIDE) {
            hideKeyboard();
            return;
        }
        // Every other key is ignored until attachInput has been called.
        if (editText == null) {
            return;
        }
        String key;
        if (code == Keyboard.KEYCODE_DELETE) {
            key = "delete";
        } else if (code == CODE_CLEAR) {
            key = "clear";
        } else {
            key = String.valueOf((char) code);
        }
        if (countView != null) {
            typeCount(code, key);
        } else {
            editText.setText(edit(editText.getText().toString(), code, key));
            // The keypad always types at the end, so the cursor is kept there.
            editText.setSelection(editText.getText().length());
        }
        if (keyInputListener != null) {
            // This is called even when edit() rejected the key and the text is unchanged.
            keyInputListener.onKeyInput(key, editText);
        }
    }

    /**
     * The amount after one key; a key that would make it invalid leaves it unchanged.
     */
    private static String edit(String text, int code, String key) {
        if (code == Keyboard.KEYCODE_DELETE) {
            return text.isEmpty() ? text : text.substring(0, text.length() - 1);
        }
        if (code == CODE_CLEAR) {
            return "";
        }
        String next = text + key;
        if (next.startsWith(".")) {
            // "" followed by "." gives "0.".
            next = "0" + next;
        }
        // "0" followed by "5" gives "5", and "0" followed by "0" gives "0".
        if (next.matches("0\\d")) {
            // A digit typed after a lone 0 replaces it.
            next = next.substring(1);
        }
        // A rejected key keeps the old text. For example, "1.23" followed by "4" stays "1.23".
        return next.matches(AMOUNT_PATTERN) ? next : text;
    }

    private void typeCount(int code, String key) {
        // With no "+" lastPlus is -1, so head is "" and term is the whole sum.
        int lastPlus = expression.lastIndexOf('+');
        String head = expression.substring(0, lastPlus + 1);
        String term = expression.substring(lastPlus + 1);
        if (code == CODE_PLUS) {
            // A new term starts only after a term with a value.
            if (!term.isEmpty()) {
                expression = expression + "+";
            }
        } else if (code == Keyboard.KEYCODE_DELETE) {
            // This can remove a trailing "+", which joins the last term back onto the one before
            // it.
            expression = expression.isEmpty() ? "" : expression.substring(0, expression.length() - 1);
        } else if (code == CODE_CLEAR) {
            expression = "";
        } else {
            // Only the last term is checked: "12+3." followed by "5" gives "12+3.5".
            expression = head + edit(term, code, key);
        }
        countView.setText(expression);
        editText.setText(sum(expression));
        editText.setSelection(editText.getText().length());
    }

    /**
     * The total of the terms, "" for an empty sum. "12+3.5+" gives "15.5".
     */
    private static String sum(String expression) {
        BigDecimal total = null;
        // split drops trailing empty strings, so "12+" gives only "12".
        for (String term : expression.split("\\+")) {
            if (term.isEmpty() || ".".equals(term)) {
                continue;
            }
            // A term ending in "." is parsed without its dot, so "3." counts as 3.
            BigDecimal value = new BigDecimal(term.endsWith(".") ? term.substring(0, term.length() - 1) : term);
            total = total == null ? value : total.add(value);
        }
        // toPlainString avoids exponent notation. The scale is the largest among the terms, so
        // "1.5+2.50" gives "4.00".
        return total == null ? "" : total.toPlainString();
    }

    /**
     * Only onKey is used; the other callbacks do nothing.
     */
    private final KeyboardView.OnKeyboardActionListener actionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            KeyboardView2.this.onKey(primaryCode);
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };
}
