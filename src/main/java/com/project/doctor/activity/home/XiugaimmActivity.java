/*
 * Lets the signed-in user change their password. The username is read from the "user" preferences,
 * and the save button checks the old, new and confirmation fields in order. It then posts them to
 * the member API with action "pwd". On a "status" of "1" the new password is written back to the
 * same preferences and the screen closes; otherwise the server's "msg" is shown. One loading
 * dialog covers the request and is dismissed on both a response and a network error.
 */
package com.project.doctor.activity.home;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.project.doctor.util.Utils;
import com.project.xiyuan.BaseActivity;
import com.project.xiyuan.R;

import java.util.HashMap;
import java.util.Map;

/*修改密码*/
public class XiugaimmActivity extends BaseActivity {
	
	ImageButton leftButton;
	TextView tv_title;
	Dialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiugaimm);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改密码");
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		login_account=(TextView) findViewById(R.id.login_account);
		login_pw=(EditText) findViewById(R.id.login_pw);
		login_newpw=(EditText) findViewById(R.id.login_newpw);
		login_newpw_ensure=(EditText) findViewById(R.id.login_newpw_ensure);
		login_activity_save=(Button) findViewById(R.id.login_activity_save);
     	
		// The "user" preferences file is shared with other screens; if no username is stored, the
		// label shows an empty string and the first save check rejects it.
		SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		
		login_account.setText(sp.getString("username", ""));
		// The dialog is built once per activity instance and reused for every save attempt.
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(this, "正在修改……");
		}
		
		login_activity_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run top to bottom and stop at the first failure, so one tap shows
				// only one toast; for example, an empty old password with mismatched new ones
				// reports only the old-password message.
				if(login_account.getText().toString().equals("")){
					Toast.makeText(XiugaimmActivity.this, "用户名或不能为空", Toast.LENGTH_SHORT).show();
				}
				else if(login_pw.getText().toString().equals("")){
					Toast.makeText(XiugaimmActivity.this, "旧密码不能为空", Toast.LENGTH_SHORT).show();
				}
				else if(login_newpw.getText().toString().equals("")){
					Toast.makeText(XiugaimmActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
				}
				
				else if(login_newpw_ensure.getText().toString().equals("")){
					Toast.makeText(XiugaimmActivity.this, "确认新密码不能为空", Toast.LENGTH_SHORT).show();
				}
				else if(!login_newpw_ensure.getText().toString().equals(login_newpw.getText().toString())){
					Toast.makeText(XiugaimmActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
				}
				else{
					
					progressDialog.show();
					
					// Both new-password entries are sent, the confirmation under "password" and
					// the first entry under "password2"; they are already known to be equal here.
					Map<String, String> params = new HashMap<String, String>();
					 params.put("action", "pwd");
					 params.put("username", login_account.getText().toString());
					 params.put("password", login_newpw_ensure.getText().toString());
					 params.put("password2", login_newpw.getText().toString());
					 params.put("oldpwd", login_pw.getText().toString());
					 
					 String ad_url = "http://app.example/api/xy_member.php";
					executeRequest(new StringRequest(ad_url, params,
							new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									progressDialog.dismiss();
		                       		Log.e("listmap的……", response);
		                       	 // The reply is parsed again for every field read, and "status" is
		                       	 // compared as text against "1".
		                       	 if(Utils.parseJsonStr(response).get("status").toString().equals("1")){
								    	
								    	       // commit() writes the preference synchronously, so
								    	       // the stored "pwd" is updated before finish() closes
								    	       // the screen.
								    	       sp.edit().putString("pwd", login_newpw.getText().toString()).commit();
								    	       Toast.makeText(XiugaimmActivity.this, Utils.parseJsonStr(response).get("msg").toString(), Toast.LENGTH_LONG).show();
											
							  		            finish();
		                       	 }else{
		                       			
		                       			      Toast.makeText(XiugaimmActivity.this, Utils.parseJsonStr(response).get("msg").toString(), Toast.LENGTH_LONG).show();
		        					     }

								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// A network failure shows a fixed message instead of server
									// text, and the user stays on the form to retry.
									Toast.makeText(XiugaimmActivity.this, "修改失败", Toast.LENGTH_LONG).show();
									progressDialog.dismiss();
								}
							}));
				}
				
	}

});
	}

	/**
	 * Assigned in onCreate before any listener can fire.
	 */
	private TextView  login_account;
	private EditText login_pw,login_newpw,login_newpw_ensure;
	private Button login_activity_save;
}
