/*
 * Lists latest questions from xy_question.php in a LoadListView. onCreate calls initData, which
 * always fetches page 1 and, on its first success, creates a JifenAdapter and registers this
 * activity as the load listener. Scrolling to the end calls onLoad, which raises page and appends
 * the next page to the same listmap. Clicking an item opens QuesList with that row's title,
 * content, dtime and id. One loading dialog is shown and dismissed by every request.
 */
package com.project.doctor.activity.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.project.doctor.activity.selfcenter.QuesList;
import com.project.doctor.adapter.JifenAdapter;
import com.project.doctor.util.RequestManager;
import com.project.doctor.util.Utils;
import com.project.doctor.view.LoadListView;
import com.project.xiyuan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeMoreList extends Activity implements
		LoadListView.ILoadListener {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myans_list);
		tv_title = (TextView) findViewById(R.id.tv_title);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title.setText("最新话题");
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				HomeMoreList.this.finish();
			}
		});
		anslistview = (LoadListView) findViewById(R.id.anslistview);
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(this, "数据加载中……");
		}
		initData();

	}

	/**
	 * Converts dp to pixels with the screen density, e.g. 10 dp at density 3.0 gives 30 px; the
	 * int cast truncates any fraction.
	 */
	public static int dp2px(Context context, float dpVal) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dpVal, context.getResources().getDisplayMetrics());
	}

	/**
	 * Requests are queued through RequestManager, with this activity passed alongside them.
	 */
	protected void executeRequest(Request request) {
		RequestManager.addRequest(request, this);
	}

	TextView tv_title;
	ImageButton leftButton;

	LoadListView anslistview;
	/**
	 * All loaded questions: initData replaces the list, onLoad appends to it, and item clicks
	 * index it by position.
	 */
	List<Map<String, Object>> listmap;
	Dialog progressDialog;
	JifenAdapter adapter;

	@Override
	public void onLoad() {
		// Page is raised before sending, so the request asks for the next page, e.g. from 1 to 2.
		page++;
		getSharedPreferences("user", Context.MODE_PRIVATE);
		// 对话框
		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "list");
		params.put("sort", "");
		params.put("toid", "0");
		params.put("page", page + "");
		String ad_url = "http://api.backend.example/api/xy_question.php";
		executeRequest(new StringRequest(ad_url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						Log.e("listmap的……", response);
						if (Utils.parseJsonStr(response).get("status").toString().equals("1")) {
							// A success status with no "result" counts as nothing more to load and
							// only ends the loading state.
							if (Utils.parseJsonStr(response).containsKey("result")) {
								List<Map<String, Object>> listmap_load = (List<Map<String, Object>>) Utils
										.parseJsonStr(response).get("result");
								for (int i = 0; i < listmap_load.size(); i++) {
									// Appending needs listmap and adapter from a successful
									// initData.
									listmap.add(listmap_load.get(i));
								}
								adapter.onDateChange(listmap);
								anslistview.loadComplete();
							} else {
								anslistview.loadComplete();
							}

						} else {
							Toast.makeText(HomeMoreList.this, "暂无信息", Toast.LENGTH_LONG).show();
							anslistview.loadComplete();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(HomeMoreList.this, "暂无信息", Toast.LENGTH_LONG).show();
						// A failed page is asked for again on the next scroll.
						page--;
						progressDialog.dismiss();
						anslistview.loadComplete();
					}
				}));

	}

	/**
	 * Last page requested and not failed. The first page is always fetched as "1" rather than
	 * from this field.
	 */
	int page = 1;

	public void initData() {
		getSharedPreferences("user", Context.MODE_PRIVATE);
		// 对话框
		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "list");
		params.put("sort", "");
		params.put("toid", "0");
		params.put("page", "1");
		String ad_url = "http://api.backend.example/api/xy_question.php";
		executeRequest(new StringRequest(ad_url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						Log.e("listmap的……", response);
						if (Utils.parseJsonStr(response).get("status").toString().equals("1")) {
							if (Utils.parseJsonStr(response).containsKey("result")) {
								listmap = (List<Map<String, Object>>) Utils
										.parseJsonStr(response).get("result");
								if (adapter == null) {
									// setInterface is called only on this path, so onLoad is
									// registered only after a page-1 answer that has a "result".
									anslistview.setInterface(HomeMoreList.this);
									adapter = new JifenAdapter(
											HomeMoreList.this, listmap);
									anslistview.setAdapter(adapter);
								} else {
									adapter.onDateChange(listmap);
								}
								anslistview
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// The "date" extra is taken from the row's "dtime"
												// field; any missing key makes toString throw
												// NullPointerException.
												Intent in = new Intent(
														HomeMoreList.this,
														QuesList.class);
												in.putExtra(
														"title",
														listmap.get(position)
																.get("title")
																.toString());
												in.putExtra(
														"content",
														listmap.get(position)
																.get("content")
																.toString());
												in.putExtra(
														"date",
														listmap.get(position)
																.get("dtime")
																.toString());
												in.putExtra(
														"id",
														listmap.get(position)
																.get("id")
																.toString());
												startActivity(in);
											}
										});
							}

						} else {
							Toast.makeText(HomeMoreList.this, "暂无信息", Toast.LENGTH_LONG).show();
							// A non-success status shows an empty list through a new adapter, and
							// later appends go into this new list.
							listmap = new ArrayList<Map<String, Object>>();
							adapter = new JifenAdapter(HomeMoreList.this,
									listmap);
							anslistview.setAdapter(adapter);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure leaves the current list and adapter unchanged.
						Toast.makeText(HomeMoreList.this, "暂无信息", Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
					}
				}));

	}
}
