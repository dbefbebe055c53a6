package com.project.doctor.view.autoscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * An auto-turning banner: a page container (child 0, a FrameLayout whose only child is the
 * current page) under a row of indicator dots (child 1, a LinearLayout) at the bottom.
 * Pages are made on demand by {@link OnGetView}; a horizontal swipe turns to the next or
 * previous page (wrapping round).
 */
public class TagViewPager extends FrameLayout {

	/** Makes the page at position: adds it to container itself and returns it. */
	public interface OnGetView {
		View getView(ViewGroup container, int position);
	}

	private final FrameLayout pages;
	private final LinearLayout dots;
	private final int touchSlop;
	/**
	 * Sizes are in pixels. Until init() runs they are all 0, which gives zero-size dots and shows
	 * the row for any count.
	 */
	private int focusedDotDrawable, dotDrawable, dotSize, dotGap, minPagesForDots;
	private OnGetView onGetView;
	private boolean autoNext;
	private int interval;
	private int count, current;
	private float downX, downY;

	/**
	 * Advances one page; show() reschedules it, so the chain keeps going while schedule()'s
	 * conditions hold.
	 */
	private final Runnable turner = new Runnable() {
		@Override
		public void run() {
			show(current + 1);
		}
	};

	public TagViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TagViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pages = new FrameLayout(context);
		addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Sets up the indicator dots.
	 *
	 * @param focusedDotDrawable drawable of the current page's dot
	 * @param dotDrawable drawable of the other dots
	 * @param dotSizeDp width and height of a dot, in dp
	 * @param dotGapDp space between two neighbouring dots, in dp
	 * @param minPagesForDots the dots are shown only when there are at least this many pages
	 * @param bottomMarginDp distance from the row of dots to the bottom of the banner, in dp
	 */
	public void init(int focusedDotDrawable, int dotDrawable, int dotSizeDp, int dotGapDp,
			int minPagesForDots, int bottomMarginDp) {
		this.focusedDotDrawable = focusedDotDrawable;
		this.dotDrawable = dotDrawable;
		dotSize = dp(dotSizeDp);
		dotGap = dp(dotGapDp);
		this.minPagesForDots = minPagesForDots;
		((LayoutParams) dots.getLayoutParams()).bottomMargin = dp(bottomMarginDp);
		dots.requestLayout();
	}

	/** Turns to the next page every ms milliseconds while attached, if auto is true. */
	public void setAutoNext(boolean auto, int ms) {
		autoNext = auto;
		interval = ms;
		schedule();
	}

	public void setOnGetView(OnGetView onGetView) {
		this.onGetView = onGetView;
	}

	/** Sets the number of pages, builds one dot per page and shows page 0. */
	public void setAdapter(int count) {
		this.count = count;
		dots.removeAllViews();
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			// No margin before the first dot; e.g. three 8dp dots with 4dp gaps span 8*3 + 4*2 =
			// 32dp.
			lp.leftMargin = i == 0 ? 0 : dotGap;
			dots.addView(new ImageView(getContext()), lp);
		}
		dots.setVisibility(count >= minPagesForDots ? VISIBLE : GONE);
		pages.removeAllViews();
		// With no pages nothing is shown; show() would divide by zero.
		if (count > 0) {
			show(0);
		}
	}

	private void show(int position) {
		// Wraps both ways: with count 5, position 5 gives 0 and -1 gives 4, where a plain % would
		// leave -1.
		current = (position % count + count) % count;
		pages.removeAllViews();
		if (onGetView != null) {
			View page = onGetView.getView(pages, current);
			// A page the callback already attached is left alone, so it is never added twice,
			// which would throw IllegalStateException.
			if (page != null && page.getParent() == null) {
				pages.addView(page);
			}
		}
		for (int i = 0; i < dots.getChildCount(); i++) {
			((ImageView) dots.getChildAt(i)).setImageResource(i == current ? focusedDotDrawable : dotDrawable);
		}
		// Every page change, a swipe included, restarts the full interval before the next
		// automatic turn.
		schedule();
	}

	private void schedule() {
		// Cleared first, so at most one turner is ever pending.
		removeCallbacks(turner);
		// A single page never turns by itself, and nothing is posted while detached.
		if (autoNext && interval > 0 && count > 1 && isAttachedToWindow()) {
			postDelayed(turner, interval);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		schedule();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the chain once off screen; onAttachedToWindow() starts it again.
		removeCallbacks(turner);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dx = Math.abs(ev.getX() - downX);
			// Only a drag past the touch slop that is more horizontal than vertical is taken. Taps
			// and vertical drags still reach the pages, and the parent is stopped from claiming
			// the swipe.
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && count > 0) {
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop) {
				show(dx < 0 ? current + 1 : current - 1);
			}
		}
		// Returning true after ACTION_DOWN keeps the rest of the gesture coming here.
		return true;
	}

	private int dp(int dp) {
		// E.g. 8dp at density 2.0 is 16px, and 3dp at 1.5 is 4.5, rounded to 5px.
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}
}
