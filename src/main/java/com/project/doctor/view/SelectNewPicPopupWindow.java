/*
 * A focusable full-screen popup that loads one picture from picUrl into R.id.iv_pics and hands
 * clicks on it to the caller's listener.
 */
package com.project.doctor.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.doctor.util.ImageLoadOptions;
import com.project.xiyuan.R;

/** Full-screen preview of one picture ({@code R.layout.select_new_pic_popup}). */
public class SelectNewPicPopupWindow extends PopupWindow {

	public SelectNewPicPopupWindow(Activity context, String picUrl,
			View.OnClickListener itemsOnClick) {
		// Inflated with no root, the layout's own size is dropped; the window fills the screen and
		// is focusable.
		super(LayoutInflater.from(context).inflate(R.layout.select_new_pic_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		ImageView iv_pics = (ImageView) getContentView().findViewById(R.id.iv_pics);
		// ImageLoader must be set up first, which MyApplication.onCreate does; the picture loads
		// asynchronously.
		ImageLoader.getInstance().displayImage(picUrl, iv_pics,
				ImageLoadOptions.getOptions2(R.drawable.ansdefault));
		iv_pics.setOnClickListener(itemsOnClick);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
