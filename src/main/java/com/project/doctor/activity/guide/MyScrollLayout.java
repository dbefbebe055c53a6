/*
 * Pages move in two ways: onTouchEvent moves the scroll with the finger, and on release
 * snapToScreen starts the Scroller, whose frames the animator applies by reposting itself until
 * the scroll ends. onInterceptTouchEvent decides when a drag belongs to the pager and not to a
 * child. curScreen is the page the last snap chose, and onLayout uses it to line the scroll up
 * again after a size change.
 */
package com.project.doctor.activity.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, each as wide and high as itself, and pages through them
 * horizontally: a drag or fling snaps to the next or previous page (a drag of less than half
 * a page snaps back). The listener is told the page index after every snap.
 */
public class MyScrollLayout extends ViewGroup {

	private final Scroller scroller;
	private final int touchSlop;
	/**
	 * Twice the platform's minimum fling speed, in pixels per second, so only a clear flick turns
	 * the page and slower releases go to the nearest page.
	 */
	private final int minFling;
	private VelocityTracker velocityTracker;
	/** Moves one animation frame towards the page snapped to. */
	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset is false once the animation is over or aborted, which ends the
			// chain of reposts.
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};
	private OnViewChangeListener listener;
	/**
	 * Stays within 0..childCount-1 because snapToScreen clamps it.
	 */
	private int curScreen;
	private float downX, lastX, downY;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFling = config.getScaledMinimumFlingVelocity() * 2;
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child is given exactly the layout's own size, whatever the spec mode, so every
			// page fills the view.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i starts at i*width: with width 720, child 2 spans 1440..2160, so scrollX 1440
			// shows it.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// After a size change with no animation running, the scroll moves to the current page at
		// the new width, so the same page stays in view.
		if (changed && scroller.isFinished()) {
			scrollTo(curScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			// A touch during a snap is taken by the pager so it can stop the page where it is.
			return !scroller.isFinished();
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// The drag is taken only past the touch slop and when it is more horizontal than
			// vertical: dx 20 and dy 5 with slop 16 intercepts, and vertical drags stay with the
			// child.
			return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Obtained lazily and fed every event of the gesture, DOWN included, so the release
		// velocity covers the whole drag.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downX = lastX = x;
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int max = (getChildCount() - 1) * getWidth();
			// Scrolls by the finger's movement since the previous event, clamped to the first and
			// last page: three pages of width 720 allow 0..1440.
			int target = Math.max(0, Math.min(max, getScrollX() + (int) (lastX - x)));
			scrollTo(target, 0);
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, which goes back one page.
			if (velocityX > minFling && curScreen > 0) {
				snapToScreen(curScreen - 1);
			} else if (velocityX < -minFling && curScreen < getChildCount() - 1) {
				snapToScreen(curScreen + 1);
			} else {
				// Otherwise the nearest page is used: with width 720, scrollX 1000 gives
				// (1000+360)/720 = 1 and 1100 gives 2. max(1, ...) keeps a zero width from
				// dividing by zero.
				int width = Math.max(1, getWidth());
				snapToScreen((getScrollX() + width / 2) / width);
			}
			// Released here so the next gesture obtains a fresh tracker.
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int delta = screen * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration is one millisecond per pixel, so 360 pixels take 360 ms. Removing any
			// pending animator first keeps a single chain of frames.
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
			removeCallbacks(animator);
			postOnAnimation(animator);
		}
		// The page is stored and the listener told as the snap starts, even when delta is 0, so a
		// snap back still reports its page.
		curScreen = screen;
		if (listener != null) {
			listener.OnViewChange(curScreen);
		}
	}
}
