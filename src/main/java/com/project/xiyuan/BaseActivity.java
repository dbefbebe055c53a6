package com.project.xiyuan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.android.volley.Request;
import com.project.doctor.util.RequestManager;

/**
 * Activity without title bar whose requests go to the app's one Volley queue, tagged with it.
 */
public class BaseActivity extends Activity {
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView(), so subclasses set their content after calling
		// super.onCreate().
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
	}

	protected void executeRequest(Request request) {
		// Subclasses queue through here, so every request carries this activity as its tag.
		RequestManager.addRequest(request, this);
	}
}
