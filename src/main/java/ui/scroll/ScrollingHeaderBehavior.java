/*
 * Adapts a content view for a SmartRefreshLayout so an optional fixed header and footer move with
 * the pull offset. setUpComponent first finds the innermost scrollable view as targetView. If a
 * header or footer is given, it then wraps the content in a new FrameLayout, moves them into it,
 * and leaves Space views of the same height in their old places. On touch-down, the child under
 * the finger becomes the target and the point is fed to scrollChecker, whose answers, gated by the
 * coordinator flags, decide whether refresh or load-more may start. After release, this class acts
 * as the animator listener that scrolls targetView.
 */
package ui.scroll;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingParent;
import androidx.legacy.widget.Space;
import androidx.viewpager.widget.ViewPager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

import com.scwang.smart.refresh.layout.api.RefreshContent;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;

import com.scwang.smart.refresh.layout.listener.CoordinatorLayoutListener;
import com.scwang.smart.refresh.layout.util.DesignUtil;
import com.scwang.smart.refresh.layout.util.SmartUtil;

public class ScrollingHeaderBehavior implements RefreshContent,
		CoordinatorLayoutListener, ValueAnimator.AnimatorUpdateListener {

	protected View headerView;
	protected View footerView;
	protected View rootView;
	protected View contentView;
	protected View targetView;
	protected ScrollConditions scrollChecker;
	/**
	 * Last animated value applied; it is seeded with the fling velocity so the first update
	 * scrolls by a difference, not an absolute value.
	 */
	protected int lastOffset = 0;
	/**
	 * Both flags are set only by onCoordinatorUpdate and gate canRefresh and canLoadMore ahead of
	 * any scroll check.
	 */
	protected boolean topEnabled = true;
	protected boolean bottomEnabled = true;

	/**
	 * All three start as the same view; setUpComponent may later replace contentView with a wrapping
	 * FrameLayout.
	 */
	public ScrollingHeaderBehavior(View view) {
		this.scrollChecker = new ScrollConditions();
		this.targetView = view;
		this.rootView = view;
		this.contentView = view;
	}

	@Override
	public boolean canRefresh() {
		return topEnabled && scrollChecker.canRefresh(contentView);
	}

	@Override
	public boolean canLoadMore() {
		return bottomEnabled && scrollChecker.canLoadMore(contentView);
	}

	@Override
	public void onActionDown(MotionEvent event) {
		PointF point = new PointF(event.getX(), event.getY());
		// Moves the point into contentView coordinates: a touch at (100, 300) with content top 50
		// and left 0 becomes (100, 250).
		point.offset(-contentView.getLeft(), -contentView.getTop());
		if (targetView != contentView) {
			targetView = findChildUnder(contentView, point, targetView);
		}
		// The point is cleared when the content itself is the target; it is kept only when an
		// inner view was hit.
		if (targetView == contentView) {
			scrollChecker.touchPoint = null;
		} else {
			scrollChecker.touchPoint = point;
		}
	}

	@Override
	public void setScrollBoundaryDecider(ScrollBoundaryDecider scrollChecker) {
		// A ScrollConditions replaces the current checker, along with its checkBottom and
		// touchPoint state. Any other decider becomes the delegate of the current one.
		if (scrollChecker instanceof ScrollConditions) {
			this.scrollChecker = (ScrollConditions) scrollChecker;
		} else {
			this.scrollChecker.delegate = scrollChecker;
		}
	}

	// Moves the views with the given ids instead of the root view when they take the offset
	@Override
	public void moveSpinner(int value, int topId, int bottomId) {
		// Positive values move the top view and negative values the bottom one. Whichever view
		// takes the offset keeps the root at 0, so the content is not moved twice. If the
		// direction flips, the other view's leftover translation is reset to 0. Example: value 40
		// with a top view found moves that view by 40, the root to 0, the header to 40 and the
		// footer to 0.
		boolean childMoved = false;
		if (topId != View.NO_ID) {
			View view = rootView.findViewById(topId);
			if (view != null) {
				if (value > 0) {
					view.setTranslationY(value);
					childMoved = true;
				} else if (view.getTranslationY() > 0) {
					view.setTranslationY(0);
				}
			}
		}
		if (bottomId != View.NO_ID) {
			View view = rootView.findViewById(bottomId);
			if (view != null) {
				if (value < 0) {
					view.setTranslationY(value);
					childMoved = true;
				} else if (view.getTranslationY() < 0) {
					view.setTranslationY(0);
				}
			}
		}
		if (childMoved) {
			rootView.setTranslationY(0);
		} else {
			rootView.setTranslationY(value);
		}
		// The header follows only downward pulls and the footer only upward ones, through max and
		// min against 0.
		if (headerView != null) {
			headerView.setTranslationY(Math.max(0, value));
		}
		if (footerView != null) {
			footerView.setTranslationY(Math.min(0, value));
		}
	}

	@Override
	public void setEnableLoadMoreWhenContentNotFull(boolean enabled) {
		scrollChecker.checkBottom = enabled;
	}

	@Override
	public ValueAnimator.AnimatorUpdateListener scrollContentWhenFinished(int velocityY) {
		// Returns null, so no scroll follows, when there is no target, the velocity is zero, or
		// the target cannot scroll that way. A negative velocity needs canScrollVertically(1) and
		// a positive one needs canScrollVertically(-1).
		if (targetView == null || velocityY == 0
				|| velocityY < 0 && !targetView.canScrollVertically(1)
				|| velocityY > 0 && !targetView.canScrollVertically(-1)) {
			return null;
		} else {
			lastOffset = velocityY;
			return this;
		}
	}

	@Override
	public void setUpComponent(RefreshKernel container, View header, View footer) {
		// Runs before any wrapping, so the search starts from the original content view and
		// targetView stays inside it.
		resolveScrollTarget(contentView, container);

		// Without a header or footer nothing is wrapped, and getView keeps returning the original
		// view.
		if (header == null && footer == null) {
			return;
		}

		headerView = header;
		footerView = footer;

		ViewGroup newRoot = new FrameLayout(contentView.getContext());
		container.getRefreshLayout().getLayout().removeView(contentView);
		// The content's old layout params are reused for the wrapper so it takes the content's
		// place, while the content fills the wrapper.
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		newRoot.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.getRefreshLayout().getLayout().addView(newRoot, params);
		contentView = newRoot;

		if (header != null) {
			header.setClickable(true);
			params = header.getLayoutParams();
			ViewGroup parent = (ViewGroup) header.getParent();
			int position = parent.indexOfChild(header);
			parent.removeView(header);
			// The Space keeps the header's measured height at its old index so the surrounding
			// layout does not shift, while the header itself is overlaid at the top of the
			// wrapper.
			params.height = SmartUtil.measureViewHeight(header);
			parent.addView(new Space(contentView.getContext()), position, params);
			newRoot.addView(header);
		}
		if (footer != null) {
			footer.setClickable(true);
			params = footer.getLayoutParams();
			ViewGroup parent = (ViewGroup) footer.getParent();
			int position = parent.indexOfChild(footer);
			parent.removeView(footer);
			// Copied before the height is overwritten, so the footer keeps its own size inside the
			// wrapper and sits at its bottom.
			FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(params);
			params.height = SmartUtil.measureViewHeight(footer);
			parent.addView(new Space(contentView.getContext()), position, params);
			rootParams.gravity = Gravity.BOTTOM;
			newRoot.addView(footer, rootParams);
		}
	}

	@Override
	public View getView() {
		return contentView;
	}

	@Override
	public void onCoordinatorUpdate(boolean top, boolean bottom) {
		topEnabled = top;
		bottomEnabled = bottom;
	}

	@Override
	public View getScrollableView() {
		return targetView;
	}

	protected void resolveScrollTarget(View parent, RefreshKernel scrollMonitor) {
		View previousTarget = null;
		View foundTarget = parent;
		boolean isEditMode = contentView.isInEditMode();
		// Descends while the found view is a NestedScrollingParent but not a NestedScrollingChild, and stops when the search returns
		// the same view.
		while (previousTarget == null ||
				(previousTarget instanceof NestedScrollingParent
						&& !(previousTarget instanceof NestedScrollingChild))) {
			// Only the first pass may return the view itself; later passes look strictly below the
			// current target. Each new candidate is passed to DesignUtil.checkCoordinatorLayout,
			// with this class as its listener.
			foundTarget = findScrollableView(foundTarget, previousTarget == null);
			if (foundTarget == previousTarget) {
				break;
			} else if (!isEditMode) {
				DesignUtil.checkCoordinatorLayout(foundTarget, scrollMonitor, this);
			}
			previousTarget = foundTarget;
		}
		if (previousTarget != null) {
			targetView = previousTarget;
		}
	}

	/**
	 * Walks children from last to first, so later-added views win. It descends into ViewPagers and
	 * non-scrollable children by shifting the point into child coordinates and restoring it
	 * afterward. A non-ViewGroup child reached this way yields target, and so does a point that
	 * lies in no child.
	 */
	protected View findChildUnder(View view, PointF point, View target) {
		if (!(view instanceof ViewGroup) || point == null) {
			return target;
		}
		ViewGroup parent = (ViewGroup) view;
		PointF childPoint = new PointF();
		int index = parent.getChildCount();
		while (index > 0) {
			View child = parent.getChildAt(index - 1);
			if (SmartUtil.isTransformedTouchPointInView(parent, child, point.x, point.y, childPoint)) {
				if (child instanceof ViewPager || !SmartUtil.isScrollableView(child)) {
					point.offset(childPoint.x, childPoint.y);
					child = findChildUnder(child, point, target);
					point.offset(-childPoint.x, -childPoint.y);
				}
				return child;
			}
			--index;
		}
		return target;
	}

	// Breadth-first search for the first view accepted by SmartUtil.isScrollableView
	protected View findScrollableView(View parent, boolean allowSelf) {
		Queue<View> queue = new LinkedList<>(Collections.singletonList(parent));
		View target = null;
		while (!queue.isEmpty() && target == null) {
			View next = queue.poll();
			if (next == null
					|| (allowSelf || next != parent)
					&& SmartUtil.isScrollableView(next)) {
				target = next;
			} else if (next instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) next;
				for (int i = 0; i < group.getChildCount(); ++i) {
					queue.add(group.getChildAt(i));
				}
			}
		}
		// Falls back to the parent itself when nothing below it is scrollable.
		return target != null ? target : parent;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator anim) {
		// Only the change since the previous update is scrolled: with lastOffset 120 and a value
		// of 150, the view moves by 30. Any Throwable while scrolling is ignored, and lastOffset
		// still advances.
		int value = (Integer) anim.getAnimatedValue();
		try {
			if (targetView instanceof AbsListView) {
				SmartUtil.scrollListBy((AbsListView) targetView,
						value - lastOffset);
			} else {
				targetView.scrollBy(0, value - lastOffset);
			}
		} catch (Throwable e) {
		}
		lastOffset = value;
	}
}
