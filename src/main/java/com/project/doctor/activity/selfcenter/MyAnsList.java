/*
 * Shows the signed-in member's questions as a paged list fetched from the question endpoint with
 * action "list". onCreate builds the loading dialog and calls initData, which loads page 1. On its
 * first success initData creates the JifenAdapter and registers this activity as the list's load
 * listener; onLoad then fetches the following pages when LoadListView asks for more. Both paths
 * share listmap and page: initData replaces listmap, onLoad appends to it, and page is rolled back
 * when a later page fails so the next load asks for the same page again. Tapping a row opens
 * QuesList with that row's title, content, date and id.
 */
package com.project.doctor.activity.selfcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.project.doctor.adapter.JifenAdapter;
import com.project.doctor.util.RequestManager;
import com.project.doctor.util.Utils;
import com.project.doctor.view.LoadListView;
import com.project.xiyuan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAnsList extends Activity implements LoadListView.ILoadListener{
	LoadListView anslistview;
	TextView tv_title;
	ImageButton leftButton;
	JifenAdapter adapter;
	Dialog progressDialog;
    /**
     * Rows currently shown: initData replaces this list and onLoad grows it, and both the adapter
     * and the item click handler read from it.
     */
    List<Map<String, Object>> listmap;
    /**
     * Number of the last page requested; initData always asks for page 1 itself, and onLoad raises
     * this before each request.
     */
    int page=1;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myans_list);
        tv_title=(TextView)findViewById(R.id.tv_title);
        leftButton=(ImageButton)findViewById(R.id.leftButton);
        tv_title.setText("我的提问");
        leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyAnsList.this.finish();
			}
		});
        anslistview=(LoadListView)findViewById(R.id.anslistview);
        // The dialog is built once here because both initData and onLoad call show on it.
        if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(this, "数据加载中……");
		}
		initData();
	}
    /**
     * Converts dp to pixels using the display density, e.g. 10 dp at density 2.0 gives 20 px; the
     * int cast drops any fraction.
     */
    public static int dp2px(Context context, float dpVal)    
    {   
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,    
                dpVal, context.getResources().getDisplayMetrics());    
    }

	/**
	 * Queues the request through RequestManager, passing this activity along with it.
	 */
	protected void executeRequest(Request request) {
		RequestManager.addRequest(request, this);
	} 
	//加载数据
	@Override
	public void onLoad() {
		//网络请求话，刷新listview
		page=page+1;
		SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		progressDialog.show();
		Map<String, String> params2 = new HashMap<String, String>();
		params2.put("action", "list");
		params2.put("mid", sp.getString("mid", ""));
		// page was already raised at the top of onLoad, so starting from 1 the first load-more
		// sends "2"; the failure paths below lower it again so that a retry repeats the same page.
		params2.put("page", page+"");
		String ad_url="http://backend.example/api/xy_question.php";
		executeRequest(new StringRequest(ad_url, params2,
				new Response.Listener<String>(){
					@Override
	                public void onResponse(String response) {
						progressDialog.dismiss();
						Log.e("listmap的……", response);
						if (Utils.parseJsonStr(response).get(
								"status").toString().equals("1")) {
							// A success without a result key adds nothing but still ends the
							// loading state.
							if(Utils.parseJsonStr(response).containsKey("result")){
								// New rows are appended to the existing listmap and that same list
								// is passed back to the adapter, so earlier pages stay visible.
								List<Map<String, Object>> listmap_load=(List)Utils.parseJsonStr(response).get("result");							
								for(int i=0;i<listmap_load.size();i++){
									listmap.add(listmap_load.get(i));
								}
								adapter.onDateChange(listmap);
								// loadComplete is called on every outcome of onLoad, success or
								// failure, so the list can request more again.
								anslistview.loadComplete();
							}else{
								anslistview.loadComplete();
							}
						}else{
							// Any status other than "1" is treated as no more data: page is
							// lowered, e.g. from 3 back to 2, so the next load-more asks for page
							// 3 again.
							page=page-1;
							Toast.makeText(MyAnsList.this, "暂无信息", Toast.LENGTH_LONG).show();
							anslistview.loadComplete();
						}
					}
					}, 
				new Response.ErrorListener() {  
					  
                    @Override  
                    public void onErrorResponse(VolleyError volleyError) {
                    	page=page-1;
                    	Toast.makeText(MyAnsList.this, "暂无信息", Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
						anslistview.loadComplete();
                    }  
                }));
	}
	public void initData() {
		SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		progressDialog.show();
		Map<String, String> params2 = new HashMap<String, String>();
		params2.put("action", "list");
		params2.put("mid", sp.getString("mid", ""));
		params2.put("page", "1");
		String ad_url="http://backend.example/api/xy_question.php";
		executeRequest(new StringRequest(ad_url, params2,
				new Response.Listener<String>(){
					@Override
	                public void onResponse(String response) {
						progressDialog.dismiss();
						Log.e("listmap的……", response);
						if (Utils.parseJsonStr(response).get(
								"status").toString().equals("1")) {
							if(Utils.parseJsonStr(response).containsKey("result")){
								// The first page replaces listmap outright rather than appending
								// to it.
								listmap=(List)Utils.parseJsonStr(response).get("result");
								// The adapter and load listener are set up only on the first
								// successful load; a later initData just passes the new list to
								// the existing adapter.
								if (adapter == null) {
									anslistview.setInterface(MyAnsList.this);
									adapter = new JifenAdapter(MyAnsList.this, listmap);
									anslistview.setAdapter(adapter);
								} else {
									adapter.onDateChange(listmap);
								}
								// arg2 is used directly as the index into listmap, so row
								// positions must line up with listmap entries.
								anslistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										Intent intent=new Intent(MyAnsList.this,QuesList.class);
										intent.putExtra("title", listmap.get(arg2).get("title").toString());
										intent.putExtra("content", listmap.get(arg2).get("content").toString());
										intent.putExtra("date", listmap.get(arg2).get("dtime").toString());
										intent.putExtra("id", listmap.get(arg2).get("id").toString());
										MyAnsList.this.startActivity(intent);
									}
								});
							}
						}else{
							// On a non-success status an empty list and a new adapter are still
							// installed and the load listener is registered, so that listmap and
							// adapter are not left null.
							Toast.makeText(MyAnsList.this, "暂无信息", Toast.LENGTH_LONG).show();
							listmap=new ArrayList<Map<String,Object>>();
							anslistview.setInterface(MyAnsList.this);
							adapter = new JifenAdapter(MyAnsList.this, listmap);
							anslistview.setAdapter(adapter);
						}
					}
					}, 
				new Response.ErrorListener() {  
					  
                    @Override  
                    public void onErrorResponse(VolleyError volleyError) {
                    	// Unlike the error path in onLoad, this one leaves page as it is and
                    	// creates no adapter.
                    	Toast.makeText(MyAnsList.this, "暂无信息", Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
                    }  
                }));
	}

}
