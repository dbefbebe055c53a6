package com.project.doctor.view.wheel;

import android.content.Context;
import android.widget.NumberPicker;

/** A wheel of items picked by index, standing on {@link NumberPicker} (which shows 3 rows). */
public class WheelViewNew extends NumberPicker {

	private boolean scrolling;

	public WheelViewNew(Context context) {
		super(context);
		// Keeps NumberPicker's inner text field from taking focus and opening the keyboard, so the
		// wheel is turned only by touch.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	/** Shows the adapter's items; the current item becomes 0. */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		String[] values = new String[adapter.getItemsCount()];
		for (int i = 0; i < values.length; i++) {
			values[i] = adapter.getItemText(i).toString();
		}
		// Values first shrink, then grow, so they always fit the range.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(values.length - 1);
		setDisplayedValues(values);
		setValue(0);
	}

	public void setCyclic(boolean cyclic) {
		setWrapSelectorWheel(cyclic);
	}

	/** Kept for callers; NumberPicker always shows 3 rows. */
	public void setVisibleItems(int count) {
	}

	public int getCurrentItem() {
		return getValue();
	}

	/**
	 * NumberPicker holds a single scroll listener, so a second call replaces the first.
	 */
	public void addScrollingListener(final OnWheelScrollListener listener) {
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				// Touch scrolling and fling both count as scrolling, so a drag that turns into a
				// fling still reports one start and one finish.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (scrolling) {
						scrolling = false;
						listener.onScrollingFinished(WheelViewNew.this);
					}
				} else if (!scrolling) {
					scrolling = true;
					listener.onScrollingStarted(WheelViewNew.this);
				}
			}
		});
	}
}
