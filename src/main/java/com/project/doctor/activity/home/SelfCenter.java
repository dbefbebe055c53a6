/*
 * The links are wired once in onCreate through openOnClick, while the name and picture are read
 * from the "user" SharedPreferences in onResume. The shown name is uname, and username when uname
 * is empty. The picture is read from a local file when its path contains mnt/sdcard, and is
 * otherwise handed to the ImageLoader as a url.
 */
package com.project.doctor.activity.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.doctor.activity.selfcenter.FeedBackActivity;
import com.project.doctor.activity.selfcenter.MyAnsList;
import com.project.doctor.activity.selfcenter.MyConnect;
import com.project.doctor.activity.selfcenter.SelfMyAnsList;
import com.project.doctor.activity.selfcenter.Ziliao;
import com.project.doctor.util.ImageLoadOptions;
import com.project.xiyuan.BaseActivity;
import com.project.xiyuan.R;

/**
 * 个人中心: the user's name and picture, and the way to the profile, questions, answers,
 * favourites, feedback and password screens.
 */
public class SelfCenter extends BaseActivity {
	TextView tv_title, self_username;
	ImageButton leftButton;
	ImageView icon_self;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_center);
		tv_title = (TextView) findViewById(R.id.tv_title);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		icon_self = (ImageView) findViewById(R.id.icon_self);
		self_username = (TextView) findViewById(R.id.self_username);
		tv_title.setText("个人中心");
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		openOnClick(R.id.line_ziliao, Ziliao.class);
		openOnClick(R.id.line_myques, MyAnsList.class);
		openOnClick(R.id.line_myans, SelfMyAnsList.class);
		openOnClick(R.id.line_collect, MyConnect.class);
		openOnClick(R.id.line_feedback, FeedBackActivity.class);
		openOnClick(R.id.line_xgmm, XiugaimmActivity.class);
	}

	/**
	 * Works for any view id. The screen class is started with no extras and no result expected.
	 */
	private void openOnClick(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SelfCenter.this, screen));
			}
		});
	}

	/** Name and picture are read again on every return, so a saved profile shows. */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		String name = sp.getString("uname", "");
		// An empty or missing uname falls back to username, and when both are missing the name
		// shows empty.
		if (name.equals("")) {
			name = sp.getString("username", "");
		}
		self_username.setText(name);

		String headpic = sp.getString("headpic", "");
		if (headpic.contains("mnt/sdcard")) {
			// Cancelling any pending ImageLoader task for this view stops an earlier network load
			// from later replacing the local picture.
			ImageLoader.getInstance().cancelDisplayTask(icon_self);
			Bitmap bitmap = Ziliao.getLoacalBitmap(headpic);
			// When no bitmap comes back, the default picture is shown.
			if (bitmap != null) {
				icon_self.setImageBitmap(bitmap);
			} else {
				icon_self.setImageResource(R.drawable.personal_center_pic);
			}
		} else {
			// An empty headpic shows the default picture through getOptions2, the same drawable
			// shown while loading and on failure.
			ImageLoader.getInstance().displayImage(headpic, icon_self,
					ImageLoadOptions.getOptions2(R.drawable.personal_center_pic));
		}
	}
}
