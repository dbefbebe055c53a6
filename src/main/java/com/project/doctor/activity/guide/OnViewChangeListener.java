/*
 * A paged view reports its newly shown page index through this; GuideActivity uses it to move its
 * page indicator.
 */
package com.project.doctor.activity.guide;

public interface OnViewChangeListener {
	public void OnViewChange(int position);
}
