/*
 * Countdown for a resend button that rewrites the button's label on each tick and re-enables it
 * with a resend label at the end. The button is held weakly, so each callback does nothing once it
 * has been collected.
 */
package dialog;

import android.os.CountDownTimer;
import android.widget.Button;

import java.lang.ref.WeakReference;

public class ResendCountdownTimer extends CountDownTimer {
    private WeakReference<Button> buttonRef;

    public ResendCountdownTimer(long millisInFuture, long countDownInterval, WeakReference<Button> buttonRef) {
        super(millisInFuture, countDownInterval);
        this.buttonRef = buttonRef;
    }

    @Override
    public void onFinish() {

        if(buttonRef.get() != null) {
            buttonRef.get().setEnabled(true);
            buttonRef.get().setText("重发");
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(buttonRef.get() != null) {
            // Whole seconds left, rounded down by integer division: 59500 ms shows 59.
            buttonRef.get().setText(millisUntilFinished / 1000 + "秒后重发");
            buttonRef.get().setTextColor(0xff6c6e7a);
        }
    }
}
