/*
 * Enables a button only while every given field holds text. One shared watcher rechecks all fields
 * after any edit, and the check also runs once at bind time so the starting state is right.
 */
package app.util2;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

/**
 * Keeps a button enabled only while every one of its input fields holds text.
 */
public class ButtonStateHelper {

    public static void bindInputWatcher(final Button button, final List<TextView> inputs) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                update(button, inputs);
            }
        };
        for (TextView input : inputs) {
            input.addTextChangedListener(watcher);
        }
        update(button, inputs);
    }

    private static void update(Button button, List<TextView> inputs) {
        for (TextView input : inputs) {
            // The first empty field disables the button and ends the scan; an empty inputs list
            // leaves the button enabled.
            if (TextUtils.isEmpty(input.getText())) {
                button.setEnabled(false);
                return;
            }
        }
        button.setEnabled(true);
    }
}
