package ui.scroll;

import android.graphics.PointF;
import android.view.View;

import p1.k_2;

import u1.d_2;

/**
 * A set delegate answers both checks; otherwise the static checks use the touch point and
 * checkBottom.
 */
public class ScrollConditions implements k_2 {
	public boolean checkBottom = true;
	public PointF touchPoint;

	public k_2 delegate;

	@Override
	public boolean a(View view) {
		return delegate != null ? delegate.a(view) : d_2.b(view, touchPoint);
	}

	@Override
	public boolean b(View view) {
		return delegate != null ? delegate.b(view) : d_2.a(view, touchPoint, checkBottom);
	}
}
