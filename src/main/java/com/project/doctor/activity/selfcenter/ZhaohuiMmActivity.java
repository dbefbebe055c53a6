/*
 * Runs the password-recovery screen: the user enters a phone number, asks for an SMS code, then
 * submits that code with a new password typed twice. A send-button click checks the number, starts
 * a 60-second countdown on the button and posts a getpwdcode request, whose reply stores the
 * returned code in msg_code and cuts the countdown short. The countdown runs on a Timer whose task
 * only posts to mHandler, so the button changes happen on the main thread. A submit click checks
 * the fields locally against msg_code, posts a getpwd request and closes the screen when the
 * reply's status is "1". secondTime, mTimerTask and msg_code are shared by the click listeners,
 * the network callbacks and the handler.
 */
package com.project.doctor.activity.selfcenter;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.project.doctor.util.Utils;
import com.project.xiyuan.BaseActivity;
import com.project.xiyuan.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ZhaohuiMmActivity extends BaseActivity {
	private ImageButton leftButton = null;
	private TextView tv_title = null;
	private EditText login_edit_phoneNo = null;
	private EditText login_edit_pwdnew = null;
	private EditText login_edit_pwdnew_ensure = null;
	Button sendBt;
	EditText codeEt;
	private Button bespeak_submit = null;
	/**
	 * Holds the code returned in "msg" by the last getpwdcode reply with status 1; the submit
	 * listener compares the typed code with it, and any other reply resets it to "".
	 */
	String msg_code = "";
	Dialog progressDialog;
	String phones;
	List<Map<String, Object>> listmap;
	/**
	 * Countdown task currently scheduled on mTimer; it stays non-null after its countdown ends, so
	 * the next send click cancels it again before making a new one.
	 */
	private MyTimerTask mTimerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zhmm);
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(this, "数据加载中……");
		}
		sendBt = (Button) this.findViewById(R.id.sendBt);
		codeEt = (EditText) this.findViewById(R.id.codeEt);
		leftButton = (ImageButton) this.findViewById(R.id.leftButton);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("找回密码");
		login_edit_phoneNo = (EditText) this
				.findViewById(R.id.login_edit_phoneNo);
		login_edit_pwdnew = (EditText) this.findViewById(R.id.login_edit_pwdnew);
		login_edit_pwdnew_ensure = (EditText) this
				.findViewById(R.id.login_edit_pwdnew_ensure);
		bespeak_submit = (Button) this.findViewById(R.id.bespeak_submit);
		String mid = getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("mid", "-1");
		leftButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		sendBt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				phones = login_edit_phoneNo.getText().toString();
				if (TextUtils.isEmpty(login_edit_phoneNo.getText().toString())) {
					Toast.makeText(ZhaohuiMmActivity.this, "电话不能为空", Toast.LENGTH_LONG).show();

				} else {
						if (Utils.isMobileNO(phones)) {
							if (isNetLink()) {
								// 开启线程计时
								if (mTimer != null && mTimerTask != null) {
									mTimerTask.cancel();
									mTimerTask = null;
								}
								if (mTimerTask == null) {
									mTimerTask = new MyTimerTask();
									// Restarts the count at 60 and disables the button until the
									// handler brings secondTime to 0.
									secondTime = 60;
									sendBt.setEnabled(false);
									// The first tick runs at once, so the button shows "59s" right
									// away, then one second less per tick.
									mTimer.schedule(mTimerTask, 0, 1000);
								}

								Map params = new HashMap<String, String>();
								params.put("username", login_edit_phoneNo
										.getText().toString());
								params.put("action","getpwdcode");
								String urls = "http://backend.example/api/xy_reg.php";
								executeRequest(new StringRequest(urls, params,
										new Response.Listener<String>() {
											@Override
											public void onResponse(
													String response) {
												// Setting the count to 1 makes the next tick reach
												// 0, so the button is enabled again soon after any
												// reply instead of after the full minute.
												secondTime = 1;
												// The status is compared through toString, so a JSON
												// number 1 and a string "1" both count as sent.
												if (parseJsonStr(response)
														.get("status")
														.toString()
														.equals("1")) {
													msg_code = parseJsonStr(
															response).get("msg")
															.toString();
													Toast.makeText(
															ZhaohuiMmActivity.this,
															"验证码已发送",
															Toast.LENGTH_LONG)
															.show();
												} else if (parseJsonStr(
														response).get("status")
														.toString()
														.equals("2")) {
													// The stored code is cleared, so a code from an
													// earlier request no longer passes the submit check.
													msg_code = "";
													Toast.makeText(
															ZhaohuiMmActivity.this,
															parseJsonStr(
																	response)
																	.get("msg")
																	.toString(),
															Toast.LENGTH_LONG)
															.show();
												}else{
													msg_code = "";
													Toast.makeText(
															ZhaohuiMmActivity.this,
															parseJsonStr(
																	response)
																	.get("msg")
																	.toString(),
															Toast.LENGTH_LONG)
															.show();
												}
											

											}
										},
										new Response.ErrorListener() {
											@Override
											public void onErrorResponse(
													VolleyError error) {
												// A network error also ends the countdown on the
												// next tick.
												secondTime = 1;
												Toast.makeText(ZhaohuiMmActivity.this, "验证码发送失败", Toast.LENGTH_LONG).show();
											}
										}));
							}
						}else{
							Toast.makeText(ZhaohuiMmActivity.this,"输入手机号格式不正确",Toast.LENGTH_LONG).show();
						}
					

				}

			}
		});

		bespeak_submit.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in order: all four fields filled, typed code equal to msg_code, both
				// passwords equal. The first check that fails shows its message and nothing is
				// sent.
				if (login_edit_phoneNo.getText().toString().equals("")
						|| codeEt.getText().toString().equals("")
						|| login_edit_pwdnew.getText().toString().equals("")
						|| login_edit_pwdnew_ensure.getText().toString()
								.equals("")) {
					Toast.makeText(getApplicationContext(), "请完善信息",
							Toast.LENGTH_LONG).show();

				} else if (!codeEt.getText().toString().equals(msg_code)) {
					Toast.makeText(getApplicationContext(), "请输入正确的验证码",
							Toast.LENGTH_LONG).show();

				} else if (!login_edit_pwdnew
						.getText()
						.toString()
						.equals(login_edit_pwdnew_ensure.getText().toString())) {
					Toast.makeText(getApplicationContext(), "请确认密码保持一致",
							Toast.LENGTH_LONG).show();

				} else {
					String mid = getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString(
							"mid", "-1");

					// The dialog is dismissed in both the success and the error callback.
					progressDialog.show();
					String url = "http://backend.example/api/xy_member.php";
					Map params = new HashMap<String, String>();
					params.put("action", "getpwd");
					params.put("username", login_edit_phoneNo.getText()
							.toString());
					params.put("password", login_edit_pwdnew.getText()
							.toString());
					params.put("password2", login_edit_pwdnew_ensure.getText()
							.toString());
					params.put("code", codeEt.getText().toString());
					executeRequest(new StringRequest(url, params,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									progressDialog.dismiss();
									Log.e("listmap的……", response);
									// 获取返回json
									if (Utils.parseJsonStr(response)
											.get("status").toString()
											.equals("1")) {

										Toast.makeText(
												getApplicationContext(),
												Utils.parseJsonStr(response)
														.get("msg").toString(),
												Toast.LENGTH_LONG).show();
										// Only status "1" closes the screen; any other status
										// shows the server's message and leaves the form as typed.
										finish();

									} else {

										Toast.makeText(
												getApplicationContext(),
												Utils.parseJsonStr(response)
														.get("msg").toString(),
												Toast.LENGTH_LONG).show();
									}

								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {

									Toast.makeText(getApplicationContext(),
											"修改失败", Toast.LENGTH_LONG).show();
									progressDialog.dismiss();
								}
							}));
				}
			}
		});
	}

	/**
	 * Returns false and shows a toast when there is no active network or it is not available; the
	 * send listener then sends nothing and starts no countdown.
	 */
	public boolean isNetLink() {
		boolean nwkNormal = true;
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isAvailable()) {
			nwkNormal = false;
			Toast.makeText(getApplicationContext(), "当前无可用网络", Toast.LENGTH_LONG).show();
		}
		return nwkNormal;
	}

	/**
	 * Parses the whole reply as one JSON object; values keep fastjson's own types, which is why
	 * callers use toString before comparing.
	 */
	public static Map<String, Object> parseJsonStr(String jsonStr) {
		return JSON.parseObject(jsonStr,
				new TypeReference<Map<String, Object>>() {
				});
	}

	public static List<Map<String, String>> parseJsonStr2(String jsonStr) {
		return JSON.parseObject(jsonStr,
				new TypeReference<List<Map<String, String>>>() {
				});
	}

	/**
	 * Runs on the Timer's background thread, so it only posts an empty message and leaves all view
	 * changes to mHandler.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
		}

	}

	int secondTime = 60;
	/**
	 * A daemon timer shared by all countdowns; it is cancelled for good in onDestroy.
	 */
	private Timer mTimer = new Timer(true);
	/**
	 * Created while the activity is built on the main thread, so messages are handled there. Each
	 * message is one tick: from 60 the ticks give 59, 58 … 1 as the button label, and the sixtieth
	 * tick reaches 0.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			secondTime--;

			// At zero the label and the enabled state are restored and the task is cancelled, so
			// no further ticks arrive.
			if (secondTime == 0) {
				sendBt.setText("发送");
				sendBt.setEnabled(true);
				if (mTimer != null && mTimerTask != null) {
					mTimerTask.cancel();
				}
			} else {
				sendBt.setText(secondTime + "s");

			}
		}

	};

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops ticks that would otherwise keep updating sendBt after the
		// activity is gone.
		mTimer.cancel();
		super.onDestroy();
	}

}
