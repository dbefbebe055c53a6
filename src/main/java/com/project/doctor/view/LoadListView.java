package com.project.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.project.xiyuan.R;

/**
 * A ListView that asks its {@link ILoadListener} for more rows when it is scrolled to its end.
 * A footer ({@code R.layout.load_footer}, root {@code load_layout}) is shown while loading.
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * onLoad() runs on the UI thread from the scroll callback; the listener must call
	 * loadComplete() when its rows are in, or no later load ever starts.
	 */
	public interface ILoadListener {
		void onLoad();
	}

	private View footer;
	private ILoadListener listener;
	private boolean isLoading;
	private int lastVisibleItem;
	private int totalItemCount;

	public LoadListView(Context context) {
		super(context);
		init(context);
	}

	public LoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		footer = LayoutInflater.from(context).inflate(R.layout.load_footer, null);
		// Only the inner layout is toggled, so the footer row itself stays in the list and is
		// counted by onScroll.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// Not selectable, so a click on the footer never reaches the item click listener.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setInterface(ILoadListener listener) {
		this.listener = listener;
	}

	/** Ends the current load: hides the footer and lets the next scroll to the end load again. */
	public void loadComplete() {
		isLoading = false;
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Index just past the last visible row, footer included; e.g. first 5 plus 6 visible gives
		// 11, which equals a total of 11 when the footer is on screen.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling stops at the very end, and at most once until loadComplete()
		// clears isLoading.
		if (totalItemCount > 0 && lastVisibleItem == totalItemCount
				&& scrollState == SCROLL_STATE_IDLE && !isLoading && listener != null) {
			// Set before onLoad(), so a loadComplete() called inside onLoad() is not undone
			// afterwards.
			isLoading = true;
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			listener.onLoad();
		}
	}
}
