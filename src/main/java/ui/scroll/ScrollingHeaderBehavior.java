package ui.scroll;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.core.view.p_2;
import androidx.core.view.t_2;
import androidx.legacy.widget.Space;
import androidx.viewpager.widget.ViewPager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

import p1.e_2;
import p1.i_2;
import p1.k_2;

import u1.c_2;
import u1.d_2;

public class ScrollingHeaderBehavior implements e_2,
		t1.a_2, ValueAnimator.AnimatorUpdateListener {

	protected View headerView;
	protected View footerView;
	protected View rootView;
	protected View contentView;
	protected View targetView;
	protected ScrollConditions scrollChecker;
	protected int lastOffset = 0;
	protected boolean topEnabled = true;
	protected boolean bottomEnabled = true;

	/**
	 * All three start as the same view; g may later replace contentView with a wrapping
	 * FrameLayout.
	 */
	public ScrollingHeaderBehavior(View view) {
		this.scrollChecker = new ScrollConditions();
		this.targetView = view;
		this.rootView = view;
		this.contentView = view;
	}

	@Override
	public boolean a() {
		return topEnabled && scrollChecker.a(contentView);
	}

	@Override
	public boolean h() {
		return bottomEnabled && scrollChecker.b(contentView);
	}

	@Override
	public void b(MotionEvent event) {
		PointF point = new PointF(event.getX(), event.getY());
		// Moves the point into contentView's coordinates before hit testing.
		point.offset(-contentView.getLeft(), -contentView.getTop());
		View t = targetView;
		// When the target is the content view itself, there is no hit test and the touch point is
		// cleared.
		if (t != contentView) {
			targetView = findChildUnder(contentView, point, t);
		}
		if (targetView == contentView) {
			scrollChecker.touchPoint = null;
		} else {
			scrollChecker.touchPoint = point;
		}
	}

	@Override
	public void c(k_2 scrollChecker) {
		// A ScrollConditions replaces the checker; any other becomes its delegate, so touchPoint
		// and checkBottom still apply.
		if (scrollChecker instanceof ScrollConditions) {
			this.scrollChecker = (ScrollConditions) scrollChecker;
		} else {
			this.scrollChecker.delegate = scrollChecker;
		}
	}

	// Moves the views with the given ids instead of the root view when they take the offset
	@Override
	public void d(int value, int topId, int bottomId) {
		boolean childMoved = false;
		// -1 means no view id was given.
		if (topId != -1) {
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
		if (bottomId != -1) {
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
		// If a child took the offset, the root stays put so the offset is not applied twice.
		if (childMoved) {
			rootView.setTranslationY(0);
		} else {
			rootView.setTranslationY(value);
		}
		if (headerView != null) {
			// The header only moves down and the footer only up, e.g. -30 leaves the header at 0
			// and moves the footer to -30.
			headerView.setTranslationY(Math.max(0, value));
		}
		if (footerView != null) {
			footerView.setTranslationY(Math.min(0, value));
		}
	}

	@Override
	public void e(boolean enabled) {
		scrollChecker.checkBottom = enabled;
	}

	@Override
	public AnimatorUpdateListener f(int velocityY) {
		// lastOffset is seeded with velocityY, so the first update scrolls by the animated value
		// minus velocityY.
		if (targetView == null || velocityY == 0
				|| velocityY < 0 && !d_2.c(targetView)
				|| velocityY > 0 && !d_2.d(targetView)) {
			return null;
		} else {
			lastOffset = velocityY;
			return this;
		}
	}

	@Override
	public void g(i_2 container, View header, View footer) {
		// The target is resolved on the original content before any wrapping.
		resolveScrollTarget(contentView, container);

		if (header == null && footer == null) {
			return;
		}

		headerView = header;
		footerView = footer;

		ViewGroup newRoot = new FrameLayout(contentView.getContext());
		// The new FrameLayout takes the content's old layout params, so the container keeps the
		// same size.
		container.d().getLayout().removeView(contentView);
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		newRoot.addView(contentView, -1, -1);
		container.d().getLayout().addView(newRoot, params);
		contentView = newRoot;

		if (header != null) {
			header.setClickable(true);
			params = header.getLayoutParams();
			ViewGroup parent = (ViewGroup) header.getParent();
			int position = parent.indexOfChild(header);
			// A Space with the same params and index replaces the header, so its siblings keep
			// their place.
			parent.removeView(header);
			params.height = u1.e_2.d(header);
			parent.addView(new Space(contentView.getContext()), position, params);
			newRoot.addView(header);
		}
		if (footer != null) {
			footer.setClickable(true);
			params = footer.getLayoutParams();
			ViewGroup parent = (ViewGroup) footer.getParent();
			int position = parent.indexOfChild(footer);
			parent.removeView(footer);
			// Copied before the height change, so the footer keeps its original height inside the
			// frame.
			FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(params);
			params.height = u1.e_2.d(footer);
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
	public void i(boolean top, boolean bottom) {
		topEnabled = top;
		bottomEnabled = bottom;
	}

	@Override
	public View j() {
		return targetView;
	}

	protected void resolveScrollTarget(View parent, i_2 scrollMonitor) {
		View previousTarget = null;
		View foundTarget = parent;
		boolean isEditMode = contentView.isInEditMode();
		// Descends while the found view is a t_2 but not a p_2, and stops when the search returns
		// the same view.
		while (previousTarget == null ||
				(previousTarget instanceof t_2
						&& !(previousTarget instanceof p_2))) {
			// Only the first pass may accept the starting view itself.
			foundTarget = findScrollableView(foundTarget, previousTarget == null);
			if (foundTarget == previousTarget) {
				break;
			} else if (!isEditMode) {
				c_2.a(foundTarget, scrollMonitor, this);
			}
			previousTarget = foundTarget;
		}
		if (previousTarget != null) {
			targetView = previousTarget;
		}
	}

	protected View findChildUnder(View view, PointF point, View target) {
		if (!(view instanceof ViewGroup) || point == null) {
			return target;
		}
		ViewGroup parent = (ViewGroup) view;
		PointF childPoint = new PointF();
		int index = parent.getChildCount();
		// Children are checked from last to first, so the one drawn on top wins.
		while (index > 0) {
			View child = parent.getChildAt(index - 1);
			if (d_2.e(parent, child, point.x, point.y, childPoint)) {
				if (child instanceof ViewPager || !u1.e_2.b(child)) {
					// The point is shifted into the child's coordinates and restored afterwards,
					// so the caller's point is unchanged.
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

	// Breadth-first search for the first view accepted by u1.e_2.b
	protected View findScrollableView(View parent, boolean allowSelf) {
		Queue<View> queue = new LinkedList<>(Collections.singletonList(parent));
		View target = null;
		while (!queue.isEmpty() && target == null) {
			View next = queue.poll();
			if (next == null
					|| (allowSelf || next != parent)
					&& u1.e_2.b(next)) {
				target = next;
			} else if (next instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) next;
				for (int i = 0; i < group.getChildCount(); ++i) {
					queue.add(group.getChildAt(i));
				}
			}
		}
		// With no match, the parent itself is returned.
		return target != null ? target : parent;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator anim) {
		// Scrolls by the change since the last frame, e.g. 100 then 140 scrolls 40 px. Errors are
		// ignored, and lastOffset still advances.
		int value = (Integer) anim.getAnimatedValue();
		try {
			if (targetView instanceof AbsListView) {
				u1.e_2.e((AbsListView) targetView,
						value - lastOffset);
			} else {
				targetView.scrollBy(0, value - lastOffset);
			}
		} catch (Throwable e) {
		}
		lastOffset = value;
	}
}
