/*
 * Makes two bounces: a parabola peaking at 0.6 over [0, 1/4), one peaking at 0.3 over [1/2, 3/4),
 * and 0 elsewhere.
 */
package app.animation;

import android.view.animation.Interpolator;

/**
 * 两段弹跳：0 到 1/4 为较高的抛物线，1/2 到 3/4 为较低的抛物线，其余时间为 0。
 */
public class BounceInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float time) {

        if (time < 1f / 4f) {

            // Vertex at 1/8; at time 0, (1/8)^2 = 1/64, and 1/64 * -38.4 = -0.6, so 0.6 - 0.6 = 0
            // at both ends.
            return (float) Math.pow(time - 1d / 4d / 2d, 2) * (-12 * 3.2f) + 0.6f;

        } else if (time >= 1f / 2f && time < (3f / 4f)) {

            // Vertex at 5/8; at time 1/2, (1/8)^2 * -19.2 = -0.3, so the arc meets 0 at 1/2 and
            // 3/4.
            return (float) Math.pow(time - (1d / 2d + 3d / 4d) / 2d, 2) * (-12 * 1.6f) + 0.3f;

        }

        return 0;

    }
}
