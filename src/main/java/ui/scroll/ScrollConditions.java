/*
 * Decides whether a view may refresh or load more. A delegate, when set, answers both questions;
 * otherwise SmartUtil checks the view against the last touch point, with checkBottom passed on for
 * load-more.
 */
package ui.scroll;

import android.graphics.PointF;
import android.view.View;

import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;

import com.scwang.smart.refresh.layout.util.SmartUtil;

public class ScrollConditions implements ScrollBoundaryDecider {
	public boolean checkBottom = true;
	public PointF touchPoint;

	public ScrollBoundaryDecider delegate;

	@Override
	public boolean canRefresh(View view) {
		return delegate != null ? delegate.canRefresh(view) : SmartUtil.canRefresh(view, touchPoint);
	}

	@Override
	public boolean canLoadMore(View view) {
		return delegate != null ? delegate.canLoadMore(view) : SmartUtil.canLoadMore(view, touchPoint, checkBottom);
	}
}
