/*
 * Shows one question with its answers: a header view holds the question's title, content, date,
 * asker and photo thumbnails, and the list under it holds answers fetched page by page from the
 * question endpoint. onCreate fills the header from intent extras. It then starts
 * initQuesInfoData, which replaces those fields with the server's "content" result, and initData,
 * which loads page 1 of answers. onLoad, called by LoadListView for more rows, appends later
 * pages. Both flows share listmap, adapter, page and one progress dialog; after a logged-in user
 * posts an answer through a dialog, initData reloads from page 1.
 */
package com.project.doctor.activity.selfcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.doctor.activity.home.LoginActivity;
import com.project.doctor.adapter.QuesInfoAdapter;
import com.project.doctor.util.ImageLoadOptions;
import com.project.doctor.util.RequestManager;
import com.project.doctor.util.Utils;
import com.project.doctor.view.LoadListView;
import com.project.doctor.view.SelectNewPicPopupWindow;
import com.project.xiyuan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @类名：问题详情
 */
public class QuesList extends Activity implements LoadListView.ILoadListener{
	/**
	 * One loading dialog shared by every request; each request method calls show on it, so it must
	 * exist before the first request is sent.
	 */
	Dialog progressDialog;
	LoadListView homelistview;
	/**
	 * Rows the adapter shows; a page-1 load replaces it and onLoad appends to it.
	 */
	List<Map<String, Object>> listmap;
	TextView tv_quesinfo_title,tv_quesinfo_content,tv_quesinfo_date,tv_quesinfo_name,tv_title;
	ImageButton leftButton,rightButton;
	QuesInfoAdapter adapter;
	/**
	 * Last answer page requested; onLoad raises it before sending, lowers it again when that
	 * request fails, and any page-1 response resets it to 1.
	 */
	int page = 1;
	/**
	 * Raw "photos" value of the question, which the header code splits on commas into image URLs.
	 */
	String strurl;
	LinearLayout ll_favourite2;
	/**
	 * Header view for the question details; it is inflated separately from the activity layout, so
	 * its children are found through vv, and initData attaches it to the list.
	 */
	View vv;
	SelectNewPicPopupWindow menuWindow;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ques_info);
		tv_title= (TextView) findViewById(R.id.tv_title);
		// Inflated without a parent so it can later be added to the list with addHeaderView.
		vv= this.getLayoutInflater().inflate(R.layout.theques_item, null);
		ll_favourite2=(LinearLayout) vv.findViewById(R.id.ll_favourite2);
		tv_quesinfo_title=(TextView) vv.findViewById(R.id.tv_quesinfo_title);
		tv_quesinfo_content=(TextView) vv.findViewById(R.id.tv_quesinfo_content);
		tv_quesinfo_date=(TextView) vv.findViewById(R.id.tv_quesinfo_date);
		tv_quesinfo_name=(TextView) vv.findViewById(R.id.tv_quesinfo_name);
		// Extras fill the header at once so it is not blank while the content request runs;
		// getExtras must be non-null, and "id" is read from it again by every request.
		tv_quesinfo_title.setText(getIntent().getExtras().getString("title"));
		tv_quesinfo_content.setText(getIntent().getExtras().getString("content"));
		tv_quesinfo_date.setText(getIntent().getExtras().getString("date"));
		rightButton=(ImageButton) findViewById(R.id.rightButton);
		rightButton.setVisibility(View.VISIBLE);
		leftButton=(ImageButton) findViewById(R.id.leftButton);
		tv_title.setText("问题详情");
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				QuesList.this.finish();
			}
		});
		//我要回答
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
				String ID=sp.getString("mid", "-22");
				// getString returns "-22" when no mid is stored, so that value means the user has
				// not logged in and is sent to LoginActivity instead.
				if (ID.equals("-22")) {
					Toast.makeText(QuesList.this, "请先登录", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(QuesList.this, LoginActivity.class);
					startActivity(intent);		
				}
				else {
					android.app.AlertDialog dialog = new AlertDialog.Builder(QuesList.this).create();
					dialog.setTitle("我要回答");
					View vv = getLayoutInflater().inflate(R.layout.dialog_ask, null);
					final EditText vv_et=(EditText) vv.findViewById(R.id.et_vvcontent);
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog closes before the check, so empty input only shows a
							// toast and the user must reopen the dialog.
							dialog.dismiss();
							if (vv_et.getText().toString().equals("")) {
								Toast.makeText(QuesList.this, "请输入内容", Toast.LENGTH_LONG).show();
							}
							else {
								progressDialog.show();
								// Posts with action "anadd", the stored mid, the question id from
								// the extras as tid, and the typed text.
								Map<String, String> params = new HashMap<String, String>();
								params.put("action","anadd");
								params.put("mid",sp.getString("mid",""));
								params.put("tid",getIntent().getExtras().getString("id"));
								params.put("content",vv_et.getText().toString());
								String ad_url= "http://api.example/api/xy_question.php";
								StringRequest maddRequest = new StringRequest(ad_url,params,new Response.Listener<String>(){

									@Override
									public void onResponse(String response) {
										progressDialog.dismiss();
										Log.e("listmap的……", response);
										if(Utils.parseJsonStr(response).get("status").toString().equals("1")){
											Toast.makeText(QuesList.this, Utils.parseJsonStr(response).get("msg").toString(), Toast.LENGTH_LONG).show();
											// On status "1" the answers are reloaded from page 1
											// so the new answer appears.
											initData();
										}
										else {
											Toast.makeText(QuesList.this, Utils.parseJsonStr(response).get("msg").toString(), Toast.LENGTH_LONG).show();
										}

									}}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError arg0) {
											Toast.makeText(QuesList.this, "暂无信息", Toast.LENGTH_LONG).show();
											progressDialog.dismiss();
										}
									});
								executeRequest(maddRequest);
							}
						}
					});
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					dialog.setView(vv);
					// Shows the dialog only if it is not already showing.
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
		homelistview=(LoadListView) findViewById(R.id.homelistview);	
		// Created before initQuesInfoData and initData, since both call progressDialog.show() at
		// once.
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(QuesList.this, "数据加载中……");	
		}
		// The two requests run at the same time with the same dialog; whichever response comes
		// first dismisses it.
		initQuesInfoData();
		initData();
	}
	/**
	 * Converts dp to pixels with the screen density; at density 2.0, 100 dp gives 200 px, and the
	 * cast drops any fraction.
	 */
	public static int dp2px(Context context, float dpVal)
	{
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
	}
	/**
	 * Every request in this class goes to RequestManager together with this activity.
	 */
	protected void executeRequest(Request<?> request){
		RequestManager.addRequest(request, this);
	}
	@Override
	public void onLoad() {
		// Advanced before sending: from page 1 this requests page 2, and a failed request brings
		// it back to 1.
		page++;
		SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action","anlist");
		params.put("id", getIntent().getExtras().getString("id"));
		params.put("page", page+"");
		String ad_url= "http://api.example/api/xy_question.php";
		// adsurl is only logged; the request sends the same values through the params map.
		String adsurl= ad_url+"?action=anlist&id="+getIntent().getExtras().getString("id")+"&page="+page;
		Log.e("adsurl是多少&&&", adsurl);
		StringRequest maddRequest = new StringRequest(ad_url,params,new Response.Listener<String>(){

			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				Log.e("listmap的……", response);
				if(Utils.parseJsonStr(response).get("status").toString().equals("1")){
					if (Utils.parseJsonStr(response).containsKey("result")) {
						// Appends the new page to the existing rows and hands the same list back
						// to the adapter.
						List<Map<String, Object>> listmap_load = (List<Map<String, Object>>) Utils.parseJsonStr(response).get("result");
						for (int i = 0; i < listmap_load.size(); i++) {
							listmap.add(listmap_load.get(i));
						}
						adapter.onDateChange(listmap);
						// Each outcome, including the error listener, ends with loadComplete on
						// the list.
						homelistview.loadComplete();
					}
					else {
						// Status "1" without "result" keeps page advanced and only shows a toast.
						homelistview.loadComplete();
						Toast.makeText(QuesList.this, "暂无信息", Toast.LENGTH_LONG).show();
					}
				}
				else {
					// A non-"1" status undoes the page++ so the next scroll asks for the same page
					// again.
					page--;
					Toast.makeText(QuesList.this, "暂无信息", Toast.LENGTH_LONG).show();
					homelistview.loadComplete();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				page--;
				Toast.makeText(QuesList.this, "暂无信息", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
				homelistview.loadComplete();				
			}
		});	
		executeRequest(maddRequest);
	}
	/**
	 * Fetches the question itself with action "content" and the id extra, then rewrites the header
	 * from the first item of "result" (title, content, dtime, uname, photos).
	 */
	public void initQuesInfoData(){
		final SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action","content");
		params.put("id", getIntent().getExtras().getString("id"));
		String ad_url= "http://api.example/api/xy_question.php";
		StringRequest maddRequest = new StringRequest(ad_url,params,new Response.Listener<String>(){

			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				Log.e("listmap********的……", response);
				if(Utils.parseJsonStr(response).get("status").toString().equals("1")){

					if(Utils.parseJsonStr(response).containsKey("result")){
						List<Map<String, Object>> listmap = (List<Map<String, Object>>) Utils.parseJsonStr(response).get("result");
						if(listmap.size()>0){
							// The header views are looked up again from vv before their text is
							// set.
							tv_quesinfo_title=(TextView) vv.findViewById(R.id.tv_quesinfo_title);
							tv_quesinfo_content=(TextView) vv.findViewById(R.id.tv_quesinfo_content);
							tv_quesinfo_date=(TextView) vv.findViewById(R.id.tv_quesinfo_date);
							tv_quesinfo_title.setText(listmap.get(0).get("title").toString());
							tv_quesinfo_content.setText(listmap.get(0).get("content").toString());
							tv_quesinfo_date.setText(listmap.get(0).get("dtime").toString());
							// uname may be absent; the exception is swallowed so the photos below
							// are still processed.
							try {
								tv_quesinfo_name.setText(listmap.get(0).get("uname").toString());	
							} catch (Exception e) {
							}
							strurl=listmap.get(0).get("photos").toString();
							try {
								// An empty photos value hides the thumbnail row; otherwise each
								// comma-separated URL gets a 100 dp square ImageView with a 25 px
								// left margin, so "a,b" yields two thumbnails.
								if (listmap.get(0).get("photos").toString().equals("")) {
									ll_favourite2.setVisibility(View.GONE);
								}
								else {
									final String[] strpics = listmap.get(0).get("photos").toString().split(",");
									for (int i = 0; i < strpics.length; i++) {
										final ImageView imageView = new ImageView(QuesList.this);
										//设置图片宽高
										LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(QuesList.dp2px(QuesList.this, 100.0F), QuesList.dp2px(QuesList.this, 100.0F));
										layoutParams.setMargins(25, 0, 0, 0);
										ImageLoader.getInstance().displayImage(strpics[i], imageView,ImageLoadOptions.getOptions2(R.drawable.ansdefault));
										imageView.setLayoutParams(layoutParams);									
										ll_favourite2.addView(imageView);
										// Copies the loop index into a final local so each click
										// listener keeps its own image URL.
										final int pos=i;
										imageView.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												 //点击图片弹出预览窗口
												menuWindow = new SelectNewPicPopupWindow(QuesList.this, strpics[pos] ,itemsOnClick);
												menuWindow.showAtLocation((View) QuesList.this.findViewById(R.id.ll_favourite2), Gravity.CENTER|Gravity.CENTER, 0, 0);
											}
										});
										
									}
								}
							} catch (Exception e) {
							}
						}
					}

				}
				else {
					Toast.makeText(QuesList.this, "暂无信息", Toast.LENGTH_LONG).show();
				}

			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(QuesList.this, "暂无信息", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
			}
		});	
		executeRequest(maddRequest);
	}
	/**
	 * Loads page 1 of answers. If status is "1" and "result" is present, the first call builds the
	 * adapter and attaches the header, and later calls only pass the new list to onDateChange. A
	 * missing "result" or any other status installs a fresh empty list and adapter.
	 */
	public void initData() {
		final SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action","anlist");
		params.put("id", getIntent().getExtras().getString("id"));
		params.put("page", "1");
		String ad_url= "http://api.example/api/xy_question.php";
		String adsurl= ad_url+"?action=anlist&id="+getIntent().getExtras().getString("id")+"&page=1";
		Log.e("adsurl是多少&&&", adsurl);
		StringRequest maddRequest = new StringRequest(ad_url,params,new Response.Listener<String>(){

			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				// Any successful response resets paging, so onLoad continues from page 2
				// afterwards.
				page = 1;
				Log.e("listmap的……", response);
				if(Utils.parseJsonStr(response).get("status").toString().equals("1")){
					if (!Utils.parseJsonStr(response).containsKey("result")) {
						listmap=new ArrayList<Map<String,Object>>();
						homelistview.setInterface(QuesList.this);
						adapter=new QuesInfoAdapter(QuesList.this, listmap);
						// The header is removed before it is added so that repeated empty or
						// failed loads do not attach it twice.
						homelistview.removeHeaderView(vv);
						homelistview.addHeaderView(vv);
						homelistview.setAdapter(adapter);
					}
					else {
					listmap = (List<Map<String, Object>>) Utils.parseJsonStr(response).get("result");
					if (adapter==null) {
						homelistview.setInterface(QuesList.this);
						adapter=new QuesInfoAdapter(QuesList.this, listmap);
						homelistview.addHeaderView(vv);
						homelistview.setAdapter(adapter);
					}
					else {
						adapter.onDateChange(listmap);
					}
					}
				}
				else {
					Toast.makeText(QuesList.this, "暂无信息", Toast.LENGTH_LONG).show();
					listmap=new ArrayList<Map<String,Object>>();
					homelistview.setInterface(QuesList.this);
					adapter=new QuesInfoAdapter(QuesList.this, listmap);
					homelistview.removeHeaderView(vv);
					homelistview.addHeaderView(vv);
					homelistview.setAdapter(adapter);
				}

			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(QuesList.this, "暂无信息", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
			}
		});	
		executeRequest(maddRequest);
	}

	//为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.iv_pics:
				menuWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};
}
