/*
 * A focusable bottom menu, screen-wide and as tall as its content; its camera and photo items
 * report to one caller listener, and its cancel item dismisses it.
 */
package com.project.doctor.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.project.xiyuan.R;

/** Bottom menu to take a photo or pick one ({@code R.layout.select_pic_popup}). */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(LayoutInflater.from(context).inflate(R.layout.select_pic_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View menu = getContentView();
		menu.findViewById(R.id.item_popupwindows_camera).setOnClickListener(itemsOnClick);
		// Both items share itemsOnClick, so the listener tells them apart by v.getId().
		menu.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(itemsOnClick);
		menu.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel only closes the menu; itemsOnClick is not called for it.
						dismiss();
					}
				});
		// A background lets touches outside the menu dismiss it.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
