package mvp;

import android.text.Editable;
import android.text.TextWatcher;

import java.math.BigDecimal;

/**
 * Formats what is typed into the cashier's amount fields: at most two decimals, no leading zeros,
 * a bare "." read as "0.". The total field decides whether the screen may take a payment (a total
 * above zero), and long amounts get a smaller text size.
 */
public class CashierPresenterImpl implements CashierPresenter {
    /** Text sizes (sp) of the amount fields, the small one from LONG_AMOUNT characters on. */
    private static final int TEXT_SIZE = 40;
    private static final int TEXT_SIZE_SMALL = 30;
    private static final int LONG_AMOUNT = 9;

    private final CashierView view;

    /**
     * @param preAmount the amount the total field starts with (a payment taken again), or null
     */
    public CashierPresenterImpl(CashierView view, String preAmount) {
        this.view = view;
        view.setPresenter(this);
        // The first active state comes from preAmount before anything is typed; null means not
        // active.
        view.isActive(isAboveZero(preAmount));
    }

    @Override
    public TextWatcher getTextWatcher(final boolean isTotalField) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                String amount = format(text);
                // Formatting an already formatted amount returns the same string, so the repeated
                // call passes this check and the recursion ends.
                if (!amount.equals(text)) {
                    // Setting the text calls this watcher again with the formatted amount.
                    view.setTextInput(isTotalField, amount);
                    view.setSelection(isTotalField, amount.length());
                    return;
                }
                if (isTotalField) {
                    view.isActive(isAboveZero(amount));
                }
                // For example, "12345.67" (8 characters) stays at 40 sp, and "123456.78" (9
                // characters) drops to 30 sp.
                view.setTextSize(amount.length() >= LONG_AMOUNT ? TEXT_SIZE_SMALL : TEXT_SIZE, isTotalField);
                view.onText(isTotalField, amount);
            }
        };
    }

    /**
     * Keeps the digits and the first ".", drops leading zeros before another digit, puts "0" before
     * a leading "." and cuts the decimals to two: "007.125" gives "7.12", ".5" gives "0.5".
     */
    static String format(String text) {
        StringBuilder integer = new StringBuilder();
        StringBuilder decimals = null;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Later dots are dropped while their digits stay: "1.2.3" gives "1.23". Any other
            // character is dropped, so "1,5" gives "15".
            if (c == '.' && decimals == null) {
                decimals = new StringBuilder();
            } else if (c >= '0' && c <= '9') {
                if (decimals == null) {
                    integer.append(c);
                } else if (decimals.length() < 2) {
                    decimals.append(c);
                }
            }
        }
        // A lone "0" is kept: "000" gives "0".
        while (integer.length() > 1 && integer.charAt(0) == '0') {
            integer.deleteCharAt(0);
        }
        if (decimals == null) {
            return integer.toString();
        }
        // "." gives "0." and ".5" gives "0.5".
        if (integer.length() == 0) {
            integer.append('0');
        }
        return integer + "." + decimals;
    }

    private static boolean isAboveZero(String amount) {
        if (amount == null) {
            return false;
        }
        String number = format(amount);
        if (number.isEmpty() || ".".equals(number)) {
            return false;
        }
        // A trailing dot gets a 0 before parsing, so "5." counts as 5 and "0." as zero.
        return new BigDecimal(number.endsWith(".") ? number + "0" : number).signum() > 0;
    }
}
