/*
 * Lists the answers written by the logged-in user, calling the question endpoint's "anlist" action
 * with the stored mid rather than a question id. initData loads page 1 and builds or refreshes the
 * adapter. onLoad, called by LoadListView for more rows, appends the next page into the same
 * listmap. Both methods share page and one progress dialog created in onCreate.
 */
package com.project.doctor.activity.selfcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.project.doctor.adapter.SelfMyAnsAdapter;
import com.project.doctor.util.RequestManager;
import com.project.doctor.util.Utils;
import com.project.doctor.view.LoadListView;
import com.project.xiyuan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @类名：我的回答
 */
public class SelfMyAnsList extends Activity implements LoadListView.ILoadListener{
	Dialog progressDialog;
	LoadListView anslistview;
	ImageButton leftButton;
	List<Map<String, Object>> listmap;
	TextView tv_title;
	SelfMyAnsAdapter adapter;
	/**
	 * Last page requested; onLoad raises it first, and only its error listener lowers it again.
	 */
	int page = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.self_myans_list);
		tv_title= (TextView) findViewById(R.id.tv_title);
		leftButton=(ImageButton) findViewById(R.id.leftButton);
		tv_title.setText("我的回答");
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SelfMyAnsList.this.finish();
			}
		});
		anslistview=(LoadListView) findViewById(R.id.anslistview);	
		// Created before initData, which calls progressDialog.show() at once.
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(SelfMyAnsList.this, "数据加载中……");	
		}
		initData();
	}
	public static int dp2px(Context context, float dpVal)
	{
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
	}
	protected void executeRequest(Request<?> request){
		RequestManager.addRequest(request, this);
	}
	@Override
	public void onLoad() {
		// From page 1 this requests page 2; a network error brings page back to 1.
		page++;
		SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action","anlist");
		// An empty mid is sent when none is stored.
		params.put("mid",sp.getString("mid",""));
		params.put("page", page+"");
		String ad_url= "http://api.example/api/xy_question.php";
		Log.e("执行多少页^^^^^^", page+"");
		StringRequest maddRequest = new StringRequest(ad_url,params,new Response.Listener<String>(){

			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				Log.e("listmap的……", response);
				if(Utils.parseJsonStr(response).get("status").toString().equals("1")){
					if (Utils.parseJsonStr(response).containsKey("result")) {
						// New rows are appended to the existing listmap, which assumes initData
						// already set listmap and adapter.
						List<Map<String, Object>> listmap_load = (List<Map<String, Object>>) Utils.parseJsonStr(response).get("result");
						for (int i = 0; i < listmap_load.size(); i++) {
							listmap.add(listmap_load.get(i));
						}
						adapter.onDateChange(listmap);
						anslistview.loadComplete();
					}
					else {
						Toast.makeText(SelfMyAnsList.this, "暂无信息", Toast.LENGTH_LONG).show();
						anslistview.loadComplete();
					}
				}
				else {
					// With a non-"1" status, page stays at the raised value and only a toast is
					// shown.
					Toast.makeText(SelfMyAnsList.this, "暂无信息", Toast.LENGTH_LONG).show();
					anslistview.loadComplete();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				page--;
				Toast.makeText(SelfMyAnsList.this, "暂无信息", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
				anslistview.loadComplete();				
			}
		});	
		executeRequest(maddRequest);
	}
	public void initData() {
		final SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action","anlist");
		params.put("mid",sp.getString("mid",""));
		params.put("page", "1");
		String ad_url= "http://api.example/api/xy_question.php";
		StringRequest maddRequest = new StringRequest(ad_url,params,new Response.Listener<String>(){

			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				Log.e("listmap的……", response);
				if(Utils.parseJsonStr(response).get("status").toString().equals("1")){
					// Status "1" without "result" only shows a toast; no adapter or load listener
					// is attached in this branch.
					if (!Utils.parseJsonStr(response).containsKey("result")) {
						Toast.makeText(SelfMyAnsList.this, "暂无信息", Toast.LENGTH_LONG).show();
					}
					else {
						listmap = (List<Map<String, Object>>) Utils.parseJsonStr(response).get("result");
						// The first load with rows creates the adapter and registers this activity
						// as the list's load listener; later loads reuse it through onDateChange.
						if (adapter==null) {
							anslistview.setInterface(SelfMyAnsList.this);
							adapter=new SelfMyAnsAdapter(SelfMyAnsList.this, listmap);
							anslistview.setAdapter(adapter);
						}
						else {
							adapter.onDateChange(listmap);
						}
					}

				}
				else {
					// Any other status still installs an empty list, an adapter and the load
					// listener, so onLoad has a list to append to.
					Toast.makeText(SelfMyAnsList.this, "暂无信息", Toast.LENGTH_LONG).show();
					listmap=new ArrayList<Map<String,Object>>();
					anslistview.setInterface(SelfMyAnsList.this);
					adapter=new SelfMyAnsAdapter(SelfMyAnsList.this, listmap);
					anslistview.setAdapter(adapter);
				}

			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(SelfMyAnsList.this, "暂无信息", Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
			}
		});	
		executeRequest(maddRequest);
	}
}
