/*
 * Animates a float with a ValueAnimator. setValues and the setters configure it, and each call to
 * start builds a fresh animator. Every frame's value goes to the update listener, and the finish
 * goes to the end listener.
 */
package app.util2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/**
 * A float running from one value to another, reported on every frame.
 */
public class FloatAnimator {

    public interface AlphaUpdateListener {
        void onUpdate(float value);
    }

    public interface AnimatorEndListener {
        void onAnimationEnd(Animator animator);
    }

    private float from;
    private float to;
    private int duration;
    private AlphaUpdateListener updateListener;
    private AnimatorEndListener endListener;

    /**
     * The duration is in milliseconds; calling start before setValues runs from 0 to 0 over 0 ms.
     */
    public void setValues(float from, float to, int durationMs) {
        this.from = from;
        this.to = to;
        this.duration = durationMs;
    }

    public void setUpdateListener(AlphaUpdateListener listener) {
        this.updateListener = listener;
    }

    public void setEndListener(AnimatorEndListener listener) {
        this.endListener = listener;
    }

    public void start() {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        // The listeners are captured at start, so setting new ones later affects only the next
        // start; a null listener is skipped.
        final AlphaUpdateListener update = updateListener;
        final AnimatorEndListener end = endListener;
        animator.addUpdateListener(animation -> {
            if (update != null) {
                update.onUpdate((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (end != null) {
                    end.onAnimationEnd(animation);
                }
            }
        });
        animator.start();
    }
}
