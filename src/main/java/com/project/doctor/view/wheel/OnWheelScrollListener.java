package com.project.doctor.view.wheel;

/** Told when the user starts and stops turning a {@link WheelViewNew}. */
public interface OnWheelScrollListener {
	/**
	 * Calls come in pairs: started once per gesture, then finished once.
	 */
	void onScrollingStarted(WheelViewNew wheel);

	void onScrollingFinished(WheelViewNew wheel);
}
