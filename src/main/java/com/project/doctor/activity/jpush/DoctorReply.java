/*
 * Shows a question received from a push, lists its answers, and lets a logged-in user post an
 * answer. onCreate inflates a detached header view, then initQuesInfoData loads the question from
 * the intent's "url" extra. The first result fills the header, sets theid and calls initData,
 * which loads page 1 of answers into listmap and the adapter and attaches the header. onLoad then
 * appends later pages as the list scrolls, using the page counter. The reply button is wired only
 * after the question loads; a posted answer triggers a fresh page-1 load. Every request shares one
 * progress dialog.
 */
package com.project.doctor.activity.jpush;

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

public class DoctorReply extends Activity implements LoadListView.ILoadListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws at
		// runtime.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ques_info);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The header is inflated with no parent so it can later be added to the list; the question
		// fields are looked up inside it, not in the activity layout.
		vv = getLayoutInflater().inflate(R.layout.theques_item, null);
		ll_favourite2 = (LinearLayout) vv.findViewById(R.id.ll_favourite2);
		tv_quesinfo_title = (TextView) vv.findViewById(R.id.tv_quesinfo_title);
		tv_quesinfo_content = (TextView) vv.findViewById(R.id.tv_quesinfo_content);
		tv_quesinfo_date = (TextView) vv.findViewById(R.id.tv_quesinfo_date);
		tv_quesinfo_name = (TextView) vv.findViewById(R.id.tv_quesinfo_name);
		rightButton = (ImageButton) findViewById(R.id.rightButton);
		// The button is visible at once but has no listener until the question has loaded
		// successfully.
		rightButton.setVisibility(View.VISIBLE);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title.setText("问题详情");
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		homelistview = (LoadListView) findViewById(R.id.homelistview);
		
		// Created before the first request so every callback can show and dismiss the same dialog.
		if (progressDialog == null) {
			// 得到加载view
			progressDialog = Utils.createLoadingDialog(this, "数据加载中……");
		}
		initQuesInfoData();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog still showing at close from outliving the activity's
		// window.
		progressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Converts density-independent pixels to pixels for the current display; for example, 100dp at
	 * density 2.0 gives 200 px, truncated by the int cast.
	 */
	public static int dp2px(Context context, float dpVal)
	{
	    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
	}
	
	
	/* 加入请求队列 */
	protected void executeRequest(Request<?> mRequest) {
		// Every network call in this class is queued through here.
		RequestManager.addRequest(mRequest, this);
	}

	/**
	 * The last answer page loaded: initData resets it to 1 and onLoad advances it.
	 */
	int page = 1;
	/**
	 * The question id from the first result of the initial load; it stays empty until then and is
	 * sent as "id" or "tid" by the answer requests.
	 */
	String theid = "";

	@Override
	public void onLoad() {
		// The page is advanced before the request and rolled back in the error listener, so a
		// failed page-3 fetch leaves page at 2 and the next scroll asks for page 3 again.
		page++;
		getSharedPreferences("user", Context.MODE_PRIVATE);
		

		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "anlist");
		params.put("id", theid);
		params.put("page", page + "");
		String ad_url = "http://app.example/api/xy_question.php";
		// Used only for logging; it spells out the POST parameters as a query string.
		String adsurl = ad_url+"?action=anlist&id="+theid+"&page="+page;
		Log.e("adsurl是多少&&&", adsurl);
		executeRequest(new StringRequest(ad_url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						Log.e("listmap的……", response);
						if (Utils.parseJsonStr(response).get("status")
								.toString().equals("1")) {

							if (Utils.parseJsonStr(response).containsKey(
									"result")) {

								List<Map<String, Object>> listmap_load = (List<Map<String, Object>>) Utils
										.parseJsonStr(response).get("result");
								// New rows are appended to the existing listmap before the adapter
								// refreshes. This depends on initData having set listmap and
								// adapter, which it does in the same branch that registers this
								// load interface.
								for (int i = 0; i < listmap_load.size(); i++) {
									listmap.add(listmap_load.get(i));
								}
								adapter.onDateChange(listmap);
								homelistview.loadComplete();
							} else {
								// With no "result" there are no more rows; loadComplete is still
								// called so the list leaves its loading state.
								homelistview.loadComplete();
								Toast.makeText(DoctorReply.this, "暂无信息", Toast.LENGTH_LONG).show();

							}
						} else {
							Toast.makeText(DoctorReply.this, "暂无信息", Toast.LENGTH_LONG).show();
							homelistview.loadComplete();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						page--;
						Toast.makeText(DoctorReply.this, "暂无信息", Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
						homelistview.loadComplete();
					}
				}));
	}

	/**
	 * Holds the question rows after initQuesInfoData, is replaced by answer rows in initData, and
	 * is appended to by onLoad.
	 */
	List<Map<String, Object>> listmap;
	QuesInfoAdapter adapter;
	ImageButton leftButton, rightButton;
	LinearLayout ll_favourite2;
	TextView tv_title, tv_quesinfo_title, tv_quesinfo_content,tv_quesinfo_date,tv_quesinfo_name;
	LoadListView homelistview;
	SelectNewPicPopupWindow menuWindow;// 自定义的对象
	Dialog progressDialog;
	/**
	 * The question header, reused each time initData rebuilds the adapter.
	 */
	View vv;

	/* 第一次加载界面 */
	public void initQuesInfoData() {
		getSharedPreferences("user", Context.MODE_PRIVATE);
		

		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		// The request URL comes wholly from the intent's "url" extra, with an empty parameter map.
		String ad_url = getIntent().getExtras().getString("url");
			executeRequest(new StringRequest(ad_url, params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {

							progressDialog.dismiss();

							Log.e("获取的推送的内容******", response);
							if (Utils.parseJsonStr(response).get("status")
									.toString().equals("1")) {

								if (Utils.parseJsonStr(response).containsKey(
										"result")) {
									listmap = (List<Map<String, Object>>) Utils
											.parseJsonStr(response).get(
													"result");

									// Only the first result is used as the question; an empty list
									// leaves the header blank and the reply button unwired.
									if (listmap.size() > 0) {

										tv_quesinfo_title = (TextView) vv.findViewById(R.id.tv_quesinfo_title);
										tv_quesinfo_content = (TextView) vv.findViewById(R.id.tv_quesinfo_content);
										tv_quesinfo_date = (TextView) vv.findViewById(R.id.tv_quesinfo_date);
										
										tv_quesinfo_title.setText(listmap.get(0).get("title").toString()); 
										tv_quesinfo_content.setText(listmap.get(0).get("content").toString()); 
										tv_quesinfo_date.setText(listmap.get(0).get("dtime").toString());
										
									    // The asker's name is optional, and any exception here is
									    // ignored so the rest of the header still loads.
									    try{
									    	tv_quesinfo_name.setText(listmap.get(0).get("uname").toString());
									    }catch(Exception e){}
										 
									    // theid must be set before initData runs and before the
									    // reply listener reads it.
									    theid = listmap.get(0).get("id").toString();  // 评论
									    initData(theid);
									    
									    try{
									    	
									    	
												if (listmap.get(0).get("photos").toString().equals("")) {
													ll_favourite2.setVisibility(View.GONE);
												} else {
												
										    		// "photos" holds comma-separated image addresses;
										    		// for example, "a.jpg,b.jpg" yields two 100dp
										    		// thumbnails, each with a 25 px left margin. An
										    		// empty value hides the strip instead.
										    		final String[] strpics = listmap.get(0).get("photos").toString().split(",");
													for (int i = 0; i < strpics.length; i++) {
														ImageView imageView = new ImageView(DoctorReply.this);
							                             LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp2px(DoctorReply.this,100f),dp2px(DoctorReply.this, 100f));
							                             layoutParams.setMargins(25, 0, 0, 0);
							                             
							                             ImageLoader.getInstance().displayImage(strpics[i],imageView,ImageLoadOptions.getOptions2(R.drawable.ansdefault));
							                             
							                             imageView.setLayoutParams(layoutParams);
							        					 ll_favourite2.addView(imageView);
							        				
							        					 // Copies the loop index into a final local so each
							        					 // thumbnail's listener opens its own image.
							        					 final int pos = i;
							        					 imageView.setOnClickListener(new View.OnClickListener() {
									 						
									 						@Override
									 						public void onClick(View v) {
									 				
									 							menuWindow = new SelectNewPicPopupWindow(DoctorReply.this,strpics[pos],itemsOnClick); 
									 					        menuWindow.showAtLocation((View) DoctorReply.this.findViewById(R.id.ll_favourite2), Gravity.CENTER, 0, 0);
									 						}
									 					});
													}
						    					
												}
												
									    }catch(Exception e){}
										 
										 
										// 回复
										rightButton.setOnClickListener(new View.OnClickListener() {

											@Override
											public void
											onClick(View v) {
												
												// Read fresh on each tap, so a login finished in the
												// meantime is picked up.
												final SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);

											// 如果没有登录
											if
											(sp.getString("mid","-22").equals("-22"))
											{
											Toast.makeText(DoctorReply.this, "请先登录", Toast.LENGTH_LONG).show(); 
											
											Intent intent = new Intent(DoctorReply.this, LoginActivity.class);
											startActivity(intent);
												
											}  else{
												
											
												
												
												AlertDialog dialog = new AlertDialog.Builder(
														DoctorReply.this).create();
												dialog.setTitle("我要回答");
												// This local dialog view shadows the header field
												// vv; only the dialog uses it.
												View vv = getLayoutInflater()
														.inflate(R.layout.dialog_ask,
																null);
												final EditText vv_et = (EditText) vv
														.findViewById(R.id.et_vvcontent);
												dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
									                  @Override
									                public void onClick(DialogInterface dialog, int which) {
									                    // The dialog closes before the check, so an empty
									                    // answer only shows a toast and the user must reopen
									                    // the dialog.
									                    dialog.dismiss();
									                    if(vv_et.getText().toString().equals("")){
															Toast.makeText(DoctorReply.this, "请输入内容", Toast.LENGTH_LONG).show();
									                	}else{
									                		// 进行评论
															
															progressDialog.show();
															Map<String, String> params = new HashMap<String, String>();
															params.put("action", "anadd");
															params.put("mid", sp.getString("mid", ""));
															params.put("tid", theid);
															params.put("content", vv_et.getText().toString());
															String ad_url = "http://app.example/api/xy_question.php";
									                           executeRequest(new StringRequest(ad_url, params,
																	new Response.Listener<String>() {

																		@Override
																		public void onResponse(String response) {
																			progressDialog.dismiss();
								                                       		Log.e("listmap的……", response);
								                                       	 if(Utils.parseJsonStr(response).get("status").toString().equals("1")){
																		    	       Toast.makeText(DoctorReply.this, Utils.parseJsonStr(response).get("msg").toString(), Toast.LENGTH_LONG).show();
																		    	       // After a successful post, page 1 is reloaded; the
																		    	       // adapter already exists, so initData only swaps the
																		    	       // data in.
																		    	       initData(theid);
									                                       	 }else{
									                                       			
									                                       			      Toast.makeText(DoctorReply.this, Utils.parseJsonStr(response).get("msg").toString(), Toast.LENGTH_LONG).show();
									        					     }

																}
															}, new Response.ErrorListener() {
																@Override
																public void onErrorResponse(VolleyError error) {
																	Toast.makeText(DoctorReply.this, "暂无信息", Toast.LENGTH_LONG).show();
																	progressDialog.dismiss();
																}
															}));
									                	}
									                }

									            });
									            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
									            
												@Override
									            public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
									            }
									            });
									            dialog.setView(vv);
									         if (! dialog.isShowing()) {
									            dialog.show();
									        }
											
												
											}
										}
										});
									    
											
									}

								}

							}else{
								
								Toast.makeText(DoctorReply.this, "暂无信息", Toast.LENGTH_LONG).show();
								
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(DoctorReply.this, "暂无信息", Toast.LENGTH_LONG).show();
							progressDialog.dismiss();
						}
					}));
		}
		

	
	public void initData(String id) {
		getSharedPreferences("user", Context.MODE_PRIVATE);
		

		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "anlist");
		params.put("id", id);
		params.put("page",1+"");
		String ad_url = "http://app.example/api/xy_question.php";
		// Used only for logging; it takes the intent's "id" extra, while the request itself sends
		// the id argument.
		String adsurl = ad_url+"?action=anlist&id="+getIntent().getExtras().getString("id")+"&page=1";
		Log.e("adsurl是多少&&&", adsurl);
			executeRequest(new StringRequest(ad_url, params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							
							progressDialog.dismiss();
							// Resets paging so the next scroll asks for page 2.
							page = 1;
	                		Log.e("listmap的……", response);
				        
	                		 if(Utils.parseJsonStr(response).get("status")
									.toString().equals("1")){
	                				   // Without "result", an empty list and a new adapter are
	                				   // installed; the header is removed first so repeated calls
	                				   // do not add it twice.
	                				   if(!Utils.parseJsonStr(response).containsKey(
										"result")){
	                					       listmap = new ArrayList<Map<String,Object>>();
			                					homelistview.setInterface(DoctorReply.this);
												adapter = new QuesInfoAdapter(DoctorReply.this, listmap);
												homelistview.removeHeaderView(vv);
												homelistview.addHeaderView(vv);
												homelistview.setAdapter(adapter);
	                				   }else{
	                							
					                				 listmap = (List<Map<String, Object>>) Utils
							                				.parseJsonStr(response).get("result");
					                				 // The first successful load creates the adapter and
					                				 // attaches the header; later loads, such as after
					                				 // posting an answer, only replace the data.
					                				 if(adapter==null){
					                					 
					                					 homelistview.setInterface(DoctorReply.this);
					                						adapter = new QuesInfoAdapter(DoctorReply.this, listmap);
					                						homelistview.addHeaderView(vv);
					         							    homelistview.setAdapter(adapter);
					                					 
					                				 }else{
					                			     adapter.onDateChange(listmap); // 从新设定数据源，并通知列表更新!
					                				 }
	                					   
	                				   }
	                			  }else{
  									
  									      // A non-"1" status also installs an empty adapter, so
  									      // the question header stays visible with no answers.
  									      Toast.makeText(DoctorReply.this, "暂无信息", Toast.LENGTH_LONG).show();
  									      listmap = new ArrayList<Map<String,Object>>();
  		                					homelistview.setInterface(DoctorReply.this);
  											adapter = new QuesInfoAdapter(DoctorReply.this, listmap);
  											homelistview.removeHeaderView(vv);
  											homelistview.addHeaderView(vv);
  											homelistview.setAdapter(adapter);
  	        					     }

			

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(DoctorReply.this, "暂无信息", Toast.LENGTH_LONG).show();
							progressDialog.dismiss();
						}
					}));
		}
	
	
	
	
	/**
	 * Passed to the photo popup; any click inside it dismisses the popup, whichever view was
	 * tapped.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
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
