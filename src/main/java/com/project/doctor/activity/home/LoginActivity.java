/*
 * Logs a user in by posting the typed account and password through a Volley StringRequest; when
 * the reply's status is "1" it copies fields from the reply's result map into the "user"
 * SharedPreferences file and registers the user with JPush push notifications. Push registration
 * goes through mHandler: setTag and setAlias check their input and post a message, the handler
 * calls JPushInterface.setAliasAndTags, and each callback posts the same message again a minute
 * later on code 6002 while the device is connected.
 */
package com.project.doctor.activity.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.project.doctor.activity.guide.RegisterActivityDefault;
import com.project.doctor.activity.selfcenter.ZhaohuiMmActivity;
import com.project.doctor.util.Utils;
import com.project.xiyuan.BaseActivity;
import com.project.xiyuan.ExampleUtil;
import com.project.xiyuan.R;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class LoginActivity extends BaseActivity {
	private Button forget_pw;
	private TextView tv_reg;
	private EditText login_account;
	private EditText login_pw;
	private Button login_activity_login;
	/**
	 * Built once in onCreate, shown when a login request starts and dismissed by both the success
	 * and the error listener.
	 */
	Dialog progressDialog;
	/**
	 * Message codes for mHandler; with MSG_SET_ALIAS, obj holds the alias String, and with
	 * MSG_SET_TAGS, obj holds the Set of tags.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				// Passes null for the tags, so this call carries only the alias.
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
				break;
			case MSG_SET_TAGS:
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
				break;
			}
		}
	};
	/**
	 * Code 0 ends the work, 6002 schedules a retry, and any other code only builds a text that is
	 * not used further.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				break;

			case 6002:
				// timeout: retry after 60s if the network is available
				if (ExampleUtil.isConnected(getApplicationContext())) {
					// The delay is 1000 * 60 = 60000 ms; the retry reuses the alias JPush handed
					// back, so retries repeat while code 6002 keeps coming and the device stays
					// connected.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				}
				break;

			default:
				String logs = "Failed with errorCode = " + code;
			}
		}

	};
	/**
	 * Same rules as mAliasCallback, but a retry resends the tag Set under MSG_SET_TAGS.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				break;

			case 6002:
				// timeout: retry after 60s if the network is available
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				}
				break;

			default:
				String logs = "Failed with errorCode = " + code;
			}
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		forget_pw = (Button) findViewById(R.id.forget_pw);
		tv_reg = (TextView) findViewById(R.id.tv_reg);
		login_account = (EditText) findViewById(R.id.login_account);
		login_pw = (EditText) findViewById(R.id.login_pw);
		login_activity_login = (Button) findViewById(R.id.login_activity_login);
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(this, "正在登陆……");
		}
		tv_reg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(LoginActivity.this, RegisterActivityDefault.class);
				startActivity(intent);
			}
		});
		forget_pw.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(LoginActivity.this, ZhaohuiMmActivity.class);
				startActivity(intent);

			}
		});
		login_activity_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an exactly empty field is rejected; a field of spaces passes and is sent.
				if (login_account.getText().toString().equals("") || login_pw.getText().toString().equals("")) {
					Toast.makeText(LoginActivity.this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					progressDialog.show();
					Map<String, String> params = new HashMap<String, String>();
					params.put("username", login_account.getText().toString());
					params.put("password", login_pw.getText().toString());
					String ad_url = "http://server.example/api/xy_login.php";
					executeRequest(new StringRequest(ad_url, params, new Response.Listener<String>() {
						@SuppressLint("CommitPrefEdits")
						@Override
						public void onResponse(String response) {
							progressDialog.dismiss();
							Log.e("listmap的……", response);
							// Any status other than the text "1" goes to the failure toast.
							if (Utils.parseJsonStr(response).get("status").toString().equals("1")) {
								Map<String, Object> mapus = (Map<String, Object>) Utils.parseJsonStr(response).get("result");
								Toast.makeText(LoginActivity.this, "登陆成功", Toast.LENGTH_LONG).show();
								SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
								Editor et = sp.edit();
								// Each key is written only when the result holds it, so a key
								// missing from the reply keeps whatever value the "user" file
								// already had.
								if (mapus.get("mid") != null) {
									et.putString("mid", mapus.get("mid").toString());
								}
								if (mapus.get("username") != null) {
									et.putString("username", mapus.get("username").toString());
								}
								if (mapus.get("uname") != null) {
									et.putString("uname", mapus.get("uname").toString());
								}
								if (mapus.get("type") != null) {
									et.putString("type", mapus.get("type").toString());
								}
								if (mapus.get("headpic") != null) {
									et.putString("headpic", mapus.get("headpic").toString());
								}
								if (mapus.get("is_autohostpostion") != null) {
									// The reply's "is_autohostpostion" and "binzheng" are stored
									// under the different keys "isjz" and "bz", which readers of
									// this file must use.
									et.putString("isjz", mapus.get("is_autohostpostion").toString());
								}
								if (mapus.get("binzheng") != null) {
									et.putString("bz", mapus.get("binzheng").toString());
								}
								if (mapus.get("age") != null) {
									et.putString("age", mapus.get("age").toString());
								}
								if (mapus.get("sex") != null) {
									et.putString("sex", mapus.get("sex").toString());
								}
								if (mapus.get("s_province") != null) {
									et.putString("s_province", mapus.get("s_province").toString());
								}
								if (mapus.get("s_city") != null) {
									et.putString("s_city", mapus.get("s_city").toString());
								}
								if (mapus.get("s_county") != null) {
									et.putString("s_county", mapus.get("s_county").toString());
								}
								et.putString("pwd", login_pw.getText().toString());
								// commit writes synchronously, so the stored values are on disk
								// before push registration starts and the screen closes.
								et.commit();
								// 极光推送
								setTag(Objects.toString(mapus.get("type"), ""));
								setAlias(Objects.toString(mapus.get("mid"), ""));
								// The push messages are already queued on mHandler, so they still
								// reach JPush after this screen closes.
								finish();
							} else {
								Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_LONG).show();
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network or HTTP error shows the same toast as a reply whose status
							// is not "1".
							Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_LONG).show();
							progressDialog.dismiss();
						}
					}));
				}
			}
		});
	}

	/**
	 * Splits the text on commas and requires every piece to pass isValidTagAndAlias; one bad piece
	 * aborts with a toast and sends nothing. For example, "2" gives the set {"2"}, and "a,b,a"
	 * gives {"a","b"} in first-seen order.
	 */
	private void setTag(String tags) {
		if (TextUtils.isEmpty(tags)) {
			Toast.makeText(this, "tag不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		String[] sArray = tags.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
				Toast.makeText(this, "格式不对", Toast.LENGTH_SHORT).show();
				return;
			}
			tagSet.add(sTagItme);
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}

	/**
	 * Rejects an empty or invalid alias with a toast; otherwise it queues one MSG_SET_ALIAS
	 * message for mHandler.
	 */
	private void setAlias(String alias) {
		if (TextUtils.isEmpty(alias)) {
			Toast.makeText(this, "alias不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!ExampleUtil.isValidTagAndAlias(alias)) {
			Toast.makeText(this, "格式不对", Toast.LENGTH_SHORT).show();
			return;
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

}
