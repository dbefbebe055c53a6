/*
 * Shows swipeable guide pages and two buttons that lead to registration or login. The scroll
 * layout reports page changes through OnViewChangeListener, and setcurrentPoint moves the single
 * disabled indicator image to match. Either button sets the "First" flag in "data.db", which
 * DefaultActivity reads on later launches to skip this guide.
 */
package com.project.doctor.activity.guide;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.project.xiyuan.R;

/**
 * 引导页
 * 
 */
public class GuideActivity extends Activity implements OnViewChangeListener {

	private MyScrollLayout mScrollLayout;
	private LinearLayout pointLLayout;
	private ImageView[] imgs;
	private int count;
	private int currentItem;

	private RelativeLayout mainRLayout;

	private SharedPreferences sharep;

	private Button startBtn_reg = null;
	private Button startBtn_log = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);

		initView();
	}

	private void initView() {
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		pointLLayout = (LinearLayout) findViewById(R.id.llayout);
		// The indicator row is hidden, yet its images are still updated as pages change.
		pointLLayout.setVisibility(View.GONE);

		mainRLayout = (RelativeLayout) findViewById(R.id.mainRLayout);
		startBtn_reg = (Button) findViewById(R.id.startBtn_reg);
		startBtn_log = (Button) findViewById(R.id.startBtn_log);
		

		// There is one indicator per page, so the indicator layout must hold at least as many
		// ImageView children as the scroll layout has pages. There must also be at least one page,
		// since imgs[0] is used below.
		count = mScrollLayout.getChildCount();
		imgs = new ImageView[count];
		for (int i = 0; i < count; i++) {
			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);
			imgs[i].setTag(i);
		}

		currentItem = 0;
		// The disabled image marks the current page; all others stay enabled.
		imgs[currentItem].setEnabled(false);

		mScrollLayout.SetOnViewChangeListener(this);

		startBtn_reg.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				sharep = getSharedPreferences("data.db",
						Activity.MODE_PRIVATE);
				if (sharep.getBoolean("First", false)) {
					Log.e("有数据了", "有数据了");
				} else {
					// The flag is written only when not already true, and commit() stores it
					// synchronously before the next screen starts.
					sharep.edit().putBoolean("First", true).commit();
				}
				final Intent intent = new Intent(GuideActivity.this,
						RegisterActivityDefault.class);
				startActivity(intent);
				finish();
			}
		});
		
		startBtn_log.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				sharep = getSharedPreferences("data.db",
						Activity.MODE_PRIVATE);
				if (sharep.getBoolean("First", false)) {
					Log.e("有数据了", "有数据了");
				} else {
					sharep.edit().putBoolean("First", true).commit();
				}
				final Intent intent = new Intent(GuideActivity.this,
						LoginActivityDefault.class);
				startActivity(intent);
				finish();
			}
		});
	}

	public void OnViewChange(int position) {
		setcurrentPoint(position);
	}

	private void setcurrentPoint(int position) {
		// Out-of-range positions and repeats of the current page are ignored. For example, with 3
		// pages, position 3 returns early and currentItem stays unchanged.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;
	}
}
