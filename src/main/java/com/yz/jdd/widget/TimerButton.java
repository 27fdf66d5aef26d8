package com.yz.jdd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import java.lang.ref.WeakReference;

import dialog.ResendCountdownTimer;

/**
 * "Get code" button: after a code is sent it stays disabled for 60 seconds and shows the seconds
 * left, then reads "重发" and is enabled again.
 */
public class TimerButton extends Button {
    private static final long COUNTDOWN_MILLIS = 60 * 1000;

    private ResendCountdownTimer timer;

    public TimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTimer() {
        // A new start replaces a countdown still running.
        if (timer != null) {
            timer.cancel();
        }
        setEnabled(false);
        // The timer holds the button only through a WeakReference, so a countdown that outlives
        // the screen does not keep the button alive. It ticks every 1000 ms.
        timer = new ResendCountdownTimer(COUNTDOWN_MILLIS, 1000, new WeakReference<Button>(this));
        timer.start();
    }
}
