/*
 * Shows a health-knowledge screen. On creation it makes two requests: one fetches categories and
 * builds one tab view per category into lla, and the other fetches banner images for an
 * auto-advancing pager. Choosing a tab resets page to 1, stores its id in theid and calls
 * initData, which loads that category's first page into a shared OrdersAdapter. Scrolling to the
 * end of the LoadListView calls onLoad, which raises page and appends the next page through
 * initDataLoad. One progressDialog is shown and dismissed by every request, and listmap_neirong
 * holds the rows shown.
 */
package com.project.doctor.activity.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.project.doctor.adapter.OrdersAdapter;
import com.project.doctor.util.Utils;
import com.project.doctor.view.LoadListView;
import com.project.doctor.view.autoscroll.Imageloader_homePager;
import com.project.doctor.view.autoscroll.TagViewPager;
import com.project.xiyuan.BaseActivity;
import com.project.xiyuan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeathyListActivity extends BaseActivity implements View.OnClickListener,LoadListView.ILoadListener{
	/**
	 * Category rows from the first request, each read for "id" and "name"; one tab view is added
	 * to lla per row, in order.
	 */
	List<Map<String, Object>> listmap_fenlei;
	/**
	 * Rows of the current category: initData replaces this list, initDataLoad appends to it, and
	 * item clicks read it by position.
	 */
	List<Map<String, Object>> listmap_neirong;
	Dialog progressDialog;
	TextView tv_title;
	FrameLayout query_frame;
	LoadListView listview;
	ImageButton leftButton;
	
	List<Map<String, Object>> ad_listmap;
	//轮播图
	private List<String> list = new ArrayList<String>();
	private TagViewPager viewPager;
	int width =0,height=0;
	OrdersAdapter adapter;
	/**
	 * Page number last asked for under theid: reset to 1 on tab change, raised in onLoad and
	 * lowered again when a load fails.
	 */
	int page=1;
	private LinearLayout lla;
	/**
	 * theid is the selected category; onLoad pages under it and initData drops answers whose id no
	 * longer matches it.
	 */
	String theid="",idss;
	private ArrayList<TextView> mViews = new ArrayList<TextView>(3);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heathylist);
		tv_title=(TextView) findViewById(R.id.tv_title);
		listview=(LoadListView) findViewById(R.id.healistview);
		query_frame=(FrameLayout) findViewById(R.id.query_frame);
		leftButton=(ImageButton) findViewById(R.id.leftButton);
		tv_title.setText("健康知识");
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;  // 屏幕宽度（像素）                   
		height = metric.heightPixels; 
		lla=(LinearLayout) findViewById(R.id.lla);
		LinearLayout.LayoutParams frameParams= (LinearLayout.LayoutParams) query_frame.getLayoutParams();
		// Header height is a third of the screen height, e.g. 1920 px gives 640; the banner pager
		// gets the same height once its data arrives.
		frameParams.height=height/3;
		query_frame.setLayoutParams(frameParams);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		//分类的标题
		//对话框
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(this, "数据加载中……");
		}
		// Both startup requests share this dialog, so whichever answer comes back first dismisses
		// it.
		progressDialog.show();
		String urlfenlei = "http://api.backend.example/api/xy_class.php?action=list&fid=392";
		Map<String, String> paramsfnelei = new HashMap<String, String>();
		executeRequest(new StringRequest(urlfenlei, paramsfnelei,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						Log.e("listmap的……", response);
						// The response is parsed again for each access; status "1" marks success.
						if (Utils.parseJsonStr(response).get("status").toString().equals("1")) {
							listmap_fenlei=(List<Map<String, Object>>) Utils.parseJsonStr(response).get("result");
							for (int i = 0; i < listmap_fenlei.size(); i++) {
								View vv=getLayoutInflater().inflate(R.layout.fragment_main, null);
								View tv_view=vv.findViewById(R.id.tv_view);
								TextView tv_caozuo=(TextView) vv.findViewById(R.id.tv_caozuo);
								tv_caozuo.setText(listmap_fenlei.get(i).get("name").toString());
								LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) tv_caozuo.getLayoutParams();
								// Tabs split the screen width evenly, e.g. 1080 px over 4
								// categories gives 270 px each, with integer division dropping any
								// remainder.
								params.width=width/listmap_fenlei.size();
								tv_caozuo.setLayoutParams(params);
								LinearLayout.LayoutParams paramsview= (LinearLayout.LayoutParams) tv_view.getLayoutParams();
								paramsview.width=width/listmap_fenlei.size();
								tv_view.setLayoutParams(paramsview);
								lla.addView(vv);
							}
							// The first tab starts selected: its page 1 is loaded and every other
							// tab hides its tv_view indicator.
							for (int i = 0; i < lla.getChildCount(); i++) {
								if (i==0) {
									page=1;
									theid=listmap_fenlei.get(i).get("id").toString();
									initData(listmap_fenlei.get(i).get("id").toString());
									
								}else{
									View vve=lla.getChildAt(i);
									vve.findViewById(R.id.tv_view).setVisibility(View.INVISIBLE);
								}
								// The index is copied to a final local so the anonymous click
								// listener can capture it.
								final int j=i;
								lla.getChildAt(i).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										// theid is set before initData runs, so a late answer for
										// a previously chosen tab fails the id check and is
										// ignored.
										View vve=lla.getChildAt(j);
										vve.findViewById(R.id.tv_view).setVisibility(View.VISIBLE);
										for (int k = 0; k <lla.getChildCount(); k++) {
											if (k==j) {
												page=1;
												theid=listmap_fenlei.get(k).get("id").toString();
												initData(listmap_fenlei.get(k).get("id").toString());
											}else{
												View vves=lla.getChildAt(k);
												vves.findViewById(R.id.tv_view).setVisibility(View.INVISIBLE);
											}
										}
									}
								});
							}
						}else{
							Toast.makeText(HeathyListActivity.this, "暂无分类", Toast.LENGTH_LONG).show();
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(HeathyListActivity.this, "暂无分类", Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
					}
				}));
		
		//轮播
		Map<String, String> params = new HashMap<String, String>();
		String ad_url = "http://api.backend.example/api/xy_flash.php?action=list&fid=392";
		executeRequest(new StringRequest(ad_url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						Log.e("listmap的……", response);
						if (Utils.parseJsonStr(response).get("status").toString().equals("1")) {
							ad_listmap=(List<Map<String, Object>>) Utils.parseJsonStr(response).get("result");
							for (int i = 0; i < ad_listmap.size(); i++) {
								// Image URLs are collected in order, and the pager's positions
								// index into this list.
								list.add(ad_listmap.get(i).get("img").toString());
							}
							viewPager = (TagViewPager) findViewById(R.id.myviewpager);
							FrameLayout.LayoutParams params= (FrameLayout.LayoutParams) viewPager.getLayoutParams();
							params.height=height/3;
							viewPager.setLayoutParams(params);
							viewPager.init(R.drawable.indicator_focused, R.drawable.indicator, 10, 5, 2, 20);
							viewPager.setAutoNext(true, 2000);
							viewPager.setOnGetView(new TagViewPager.OnGetView() {
								@Override
								public View getView(ViewGroup container, int position) {
									// Each page is an ImageView stretched with FIT_XY, filled from
									// the URL at that position and added to the container before
									// being returned.
									ImageView iv = new ImageView(HeathyListActivity.this);
									iv.setScaleType(ImageView.ScaleType.FIT_XY);
									Imageloader_homePager.displayImage(list.get(position), iv, new Handler(), null);

									iv.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											
										}
									});
									container.addView(iv);
									return iv;
								}
							});
							// The page count passed is the number of image URLs.
							viewPager.setAdapter(list.size());

						}else{
							Toast.makeText(HeathyListActivity.this, "加载失败", Toast.LENGTH_LONG).show();
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(HeathyListActivity.this, "加载失败", Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
					}
				}));
	}
	@Override
	public void onClick(View arg0) {
	}
	/**
	 * Always sends "page" as "1", whatever the page field holds. The first success creates the
	 * adapter, and later ones only pass it the new rows.
	 */
	public void initData(final String ids) {
		idss=ids;
		progressDialog.show();
		String url = "http://api.backend.example/api/xy_archives_list.php";
		Map<String, String> params = new HashMap<String, String>();
		params.put("classid", ids);
		params.put("page", "1");
		// The category asked for is kept so the answer can be checked against theid when it
		// arrives.
		final String id=ids;
		executeRequest(new StringRequest(url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The dialog is dismissed before the stale check, so it closes even for
						// ignored answers.
						progressDialog.dismiss();
						
						if (!id.equals(theid)) {
							return; // an answer for a tab left since
						}
						Log.e("listmap的……", response);
						if (Utils.parseJsonStr(response).get("status").toString().equals("1")) {
							listmap_neirong=(List<Map<String, Object>>) Utils.parseJsonStr(response).get("result");
							// The load listener and adapter are set only once; later loads swap
							// the data, so the adapter keeps the id it was first built with.
							if (adapter==null) {
								listview.setInterface(HeathyListActivity.this);
								adapter=new OrdersAdapter(HeathyListActivity.this, id, listmap_neirong);
								listview.setAdapter(adapter);
							}else{
								adapter.onDateChange(listmap_neirong);
							}
							// Each extra is read with toString, so an item missing any of these
							// keys throws NullPointerException on click.
							listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									Intent intent=new Intent(HeathyListActivity.this, NewsInfoActivity.class);
									intent.putExtra("id",listmap_neirong.get(position).get("id").toString());
									intent.putExtra("title",listmap_neirong.get(position).get("title").toString());
									intent.putExtra("text",listmap_neirong.get(position).get("text").toString());
									intent.putExtra("pic",listmap_neirong.get(position).get("pic").toString());
									intent.putExtra("click",listmap_neirong.get(position).get("click").toString());
									intent.putExtra("dtime",listmap_neirong.get(position).get("dtime").toString());
									intent.putExtra("url",listmap_neirong.get(position).get("url").toString());
									startActivity(intent);
								}
							});
							
						}else{
							Toast.makeText(HeathyListActivity.this, "暂无信息", Toast.LENGTH_LONG).show();
							// A non-success status replaces the rows with an empty list and a new
							// adapter, and later pages append to this new list.
							listmap_neirong=new ArrayList<Map<String,Object>>();
							listview.setInterface(HeathyListActivity.this);
							adapter=new OrdersAdapter(HeathyListActivity.this, id, listmap_neirong);
							listview.setAdapter(adapter);
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(HeathyListActivity.this, "暂无信息", Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
					}
				}));

	}
	/**
	 * Needs listmap_neirong and adapter from an earlier successful initData, since it appends to
	 * the list and notifies the adapter directly.
	 */
	public void initDataLoad(final String ids) {
		idss=ids;
		progressDialog.show();
		String url = "http://api.backend.example/api/xy_archives_list.php";
		Map<String, String> params = new HashMap<String, String>();
		params.put("classid", ids);
		// Sends the current page field, already raised by onLoad.
		params.put("page", page+"");
		executeRequest(new StringRequest(url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						Log.e("listmap的……", response);
						if (Utils.parseJsonStr(response).get("status").toString().equals("1")) {
							List<Map<String, Object>>  listmap_load=(List<Map<String, Object>>) Utils.parseJsonStr(response).get("result");
							for (int i = 0; i < listmap_load.size(); i++) {
								listmap_neirong.add(listmap_load.get(i));
							}
							// The adapter gets the same list object, now longer.
							adapter.onDateChange(listmap_neirong);
							// loadComplete is called on each outcome: success, non-success status
							// and network error.
							listview.loadComplete();
							listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									Intent intent=new Intent(HeathyListActivity.this, NewsInfoActivity.class);
									intent.putExtra("id",listmap_neirong.get(position).get("id").toString());
									intent.putExtra("title",listmap_neirong.get(position).get("title").toString());
									intent.putExtra("text",listmap_neirong.get(position).get("text").toString());
									intent.putExtra("pic",listmap_neirong.get(position).get("pic").toString());
									intent.putExtra("click",listmap_neirong.get(position).get("click").toString());
									intent.putExtra("dtime",listmap_neirong.get(position).get("dtime").toString());
									intent.putExtra("url",listmap_neirong.get(position).get("url").toString());
									startActivity(intent);
								}
							});
							
						}else{
							Toast.makeText(HeathyListActivity.this, "暂无信息", Toast.LENGTH_LONG).show();
							listview.loadComplete();
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(HeathyListActivity.this, "暂无信息", Toast.LENGTH_LONG).show();
						// A failed page is asked for again on the next scroll.
						page--;
						progressDialog.dismiss();
						listview.loadComplete();
					}
				}));

	}
	@Override
	public void onLoad() {
		// E.g. with page 1 shown, the first scroll asks for page 2; if it fails, page returns to 1
		// and the next scroll asks for 2 again.
		page++;
		initDataLoad(theid);
	}
	
}
