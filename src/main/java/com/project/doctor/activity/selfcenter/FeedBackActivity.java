/*
 * Collects free-text feedback and posts it to the question endpoint with action "anleave" and the
 * member id saved in the "user" preferences. onCreate wires the views, sizes the submit button
 * from the screen width, and attaches the back and submit listeners. A valid submit shows a
 * loading dialog, which both the success and the error callbacks dismiss. The server's "msg" field
 * is shown as a toast whatever status the server returns.
 */
package com.project.doctor.activity.selfcenter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.project.doctor.util.Utils;
import com.project.xiyuan.BaseActivity;
import com.project.xiyuan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {
	EditText et_content;
	TextView tv_submit;
	TextView tv_title;
	ImageButton leftButton;
	/**
	 * Screen size in pixels, filled in onCreate and used only to size the submit button.
	 */
	int width=0;
	int height=0;
	private ArrayList<TextView> mViews = new ArrayList<TextView>(3);
	/**
	 * Created on the first valid submit and reused for later submits, so repeated taps do not
	 * build new dialogs.
	 */
	Dialog progressDialog;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        et_content=(EditText)findViewById(R.id.et_content);
        tv_submit=(TextView)findViewById(R.id.tv_submit);
        tv_title=(TextView)findViewById(R.id.tv_title);
        leftButton=(ImageButton)findViewById(R.id.leftButton);
        tv_title.setText("意见反馈");
        
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels; // 屏幕宽度（像素）
        height = metric.heightPixels; // 屏幕高度（像素）
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)tv_submit.getLayoutParams();
        // The button is sized from the screen width alone, which keeps a fixed 11:2 shape; on a
        // 1080 px wide screen it becomes 648 px wide and 6480/55 = 117 px high after integer
        // division.
        params.width=width*3/5;
        params.height=width*6/55;
        tv_submit.setLayoutParams(params);
        leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FeedBackActivity.this.finish();
			}
		});
        tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Whitespace-only input counts as empty and is rejected before any dialog or
				// request; when input is accepted, the untrimmed text is what gets sent.
				if(et_content.getText().toString().trim().equals("")){
					Toast.makeText(FeedBackActivity.this, "请输入反馈内容", Toast.LENGTH_LONG).show();
				}else{
					if (progressDialog == null) {
						progressDialog = Utils.createLoadingDialog(FeedBackActivity.this, "数据加载中……");
					}
					progressDialog.show();
					SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
					String feedbackUrl="http://backend.example/api/xy_question.php";
					Map<String, String> feedbackParams = new HashMap<String, String>();
					feedbackParams.put("action", "anleave");
					// Falls back to an empty string when no member id has been saved, so the
					// request is still sent.
					feedbackParams.put("mid", sp.getString("mid", ""));
					feedbackParams.put("content", et_content.getText().toString());
					// Hands the request to executeRequest inherited from BaseActivity; the
					// callbacks below run later, after onClick has returned.
					executeRequest(new StringRequest(feedbackUrl, feedbackParams,
							new Response.Listener<String>(){
								@Override
                                public void onResponse(String response) {
									progressDialog.dismiss();
									Log.e("listmap的……",response);
									// The response is parsed again for each field it reads; status
									// "1" and any other status both display the server's msg text.
									if (Utils.parseJsonStr(response).get(
											"status").toString().equals("1")) {
										Toast.makeText(FeedBackActivity.this, Utils.parseJsonStr(response).get(
												"msg").toString(), Toast.LENGTH_LONG).show();
									}else{
										Toast.makeText(FeedBackActivity.this, Utils.parseJsonStr(response).get(
												"msg").toString(), Toast.LENGTH_LONG).show();
									}
								}
								}, 
							new Response.ErrorListener() {  
								  
	                            @Override  
	                            public void onErrorResponse(VolleyError volleyError) {
	                            	// Network or server errors show a fixed message instead of a
	                            	// server msg.
	                            	Toast.makeText(FeedBackActivity.this, "反馈失败", Toast.LENGTH_LONG).show();
									progressDialog.dismiss();
	                            }  
	                        }));
				}
			}
		});
    }
}
