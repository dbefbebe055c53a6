/*
 * Routes each launch to one of three screens using two private preference files: the "First" flag
 * in "data.db" and the stored "mid" in "user". With no flag set it opens the guide; with the flag
 * set but no stored mid it shows its own register/login choice; with both it goes straight to the
 * home screen.
 */
package com.project.doctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.project.doctor.activity.guide.GuideActivity;
import com.project.doctor.activity.guide.LoginActivityDefault;
import com.project.doctor.activity.guide.RegisterActivityDefault;
import com.project.doctor.activity.home.MainActivityHome;
import com.project.xiyuan.R;

public class DefaultActivity extends Activity {
	private Button startBtn_reg = null;
	private Button startBtn_log = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any setContentView call, so it comes first even on the paths that
		// only forward.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		SharedPreferences share = getSharedPreferences("data.db",
				Activity.MODE_PRIVATE);

		// The guide's buttons write this flag, so false here means the guide has never been left
		// through them.
		if (share.getBoolean("First", false)) {
			SharedPreferences sp = getSharedPreferences("user",
					Context.MODE_PRIVATE);
			// "-1" is the default when no mid is stored, which is how a missing login is detected;
			// a successful login stores a real mid.
			String mid = sp.getString("mid", "-1");
			if (mid.equals("-1")) {
				Log.e("有数据了", "有数据了");
				setContentView(R.layout.firstactivity);

				// 注册按钮事件
				startBtn_reg = (Button) findViewById(R.id.startBtn_reg);
				startBtn_reg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						final Intent intent = new Intent(DefaultActivity.this,
								RegisterActivityDefault.class);
						startActivity(intent);
						// Every branch calls finish(), so this activity is not on the back stack
						// and back from the next screen does not return here.
						finish();
					}
				});
				// 登录按钮事件
				startBtn_log = (Button) findViewById(R.id.startBtn_log);
				startBtn_log.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						final Intent intent = new Intent(DefaultActivity.this,
								LoginActivityDefault.class);
						startActivity(intent);
						finish();
					}
				});
			} else {
				Intent intent = new Intent(this, MainActivityHome.class);
				startActivity(intent);
				finish();
			}
		} else {
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
