/*
 * Shows a paged, filterable list of doctors and opens a doctor's detail screen when one is tapped.
 * onCreate wires two checkboxes that act as mutually exclusive drop-down toggles. One opens an
 * area panel filled by initArea. The other opens a two-level department panel filled by
 * initDoctorList and then initDoctorList2. Choosing a filter stores its id in id1 or id3, resets
 * page and calls initData for page 1, while LoadListView scroll events call onLoad, which appends
 * later pages through initDataLoad. Each request runs asynchronously, and results land in shared
 * list fields that the click listeners read when a tap happens.
 */
package com.project.doctor.activity.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.project.doctor.adapter.DoctorListAdapter;
import com.project.doctor.adapter.GroupAdapter;
import com.project.doctor.adapter.GroupRightAdapter;
import com.project.doctor.util.Utils;
import com.project.doctor.view.LoadListView;
import com.project.xiyuan.BaseActivity;
import com.project.xiyuan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorListActivity extends BaseActivity implements LoadListView.ILoadListener {

	/**
	 * Doctor list that reports scroll-to-bottom; this activity registers itself as its load
	 * listener the first time initData succeeds.
	 */
	LoadListView homelistview;
	ListView lvGroupleft,lvGroupright,lvGroupright2;
	TextView docAll,groupAll;
	LinearLayout line_arealeft,line_arearight;
	/**
	 * listmap holds the doctors currently shown and grows as pages are appended; listmap_area
	 * fills the area panel, listmap_dolist the top-level departments, and listmap_dolist2 the
	 * sub-departments of the chosen department.
	 */
	List<Map<String, Object>> listmap,listmap_area,listmap_dolist,listmap_dolist2;
	/**
	 * name2 is the chosen top-level department's name, later used as the prefix of the department
	 * checkbox label.
	 */
	String name2,name3;
	ImageButton leftButton;
	TextView tv_title;
	private CheckBox carwash_listindex_checkgroup = null;
	private CheckBox carwash_listindex_checkstar = null;
	/**
	 * id1 (area) and id3 (sub-department) are the only filters sent with doctor-list requests; the
	 * "all" buttons reset them to empty strings.
	 */
	String id1 = "",id2 = "",id3 = "";
	/**
	 * Last page requested; every filter change sets it back to 1, so the next scroll load asks for
	 * page 2.
	 */
	int page = 1;
	DoctorListAdapter adapter;
	/**
	 * One dialog is shared by every request here; each response or error dismisses it.
	 */
	Dialog progressDialog;// 网络连接对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctorlist);
		// The dialog must exist before initArea and initDoctorList run below, because both call
		// show() on it straight away.
		if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(this, "数据加载中……");
		}		
		homelistview = (LoadListView)findViewById(R.id.homelistview);
		lvGroupleft = (ListView) findViewById(R.id.lvGroupleft);
		lvGroupright = (ListView) findViewById(R.id.lvGroupright);
		lvGroupright2 = (ListView) findViewById(R.id.lvGroupright2);
		docAll = (TextView) findViewById(R.id.docAll);
		groupAll = (TextView) findViewById(R.id.groupAll);
		line_arealeft = (LinearLayout) findViewById(R.id.line_arealeft);
		line_arearight = (LinearLayout) findViewById(R.id.line_arearight);
		carwash_listindex_checkgroup = (CheckBox) findViewById(R.id.carwash_listindex_checkgroup);
		carwash_listindex_checkstar = (CheckBox) findViewById(R.id.carwash_listindex_checkstar);
		tv_title = (TextView) findViewById(R.id.tv_title);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_title.setText("专家在线");
		leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				DoctorListActivity.this.finish();
			}
			
		});
		// Both filter lists load asynchronously, so their item listeners read listmap_area and
		// listmap_dolist only when a row is tapped, by which time the data has arrived.
		initArea();
		initDoctorList();
		carwash_listindex_checkgroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Checking this box unchecks the department box, which hides both panels through
				// its own else branch; the area panel is then toggled on.
				if(arg1)
				{	
					carwash_listindex_checkstar.setChecked(false);
					if (line_arealeft.getVisibility() == View.GONE)
					{
						line_arealeft.setVisibility(View.VISIBLE);
					} else
					{
						line_arealeft.setVisibility(View.GONE);
					}
					line_arearight.setVisibility(View.GONE);
					// Item listeners are set again on each check, replacing the previous ones;
					// they read listmap_area at tap time.
					lvGroupleft.setOnItemClickListener(new AdapterView.OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							page = 1;
							// The selected row's id becomes the area filter, while the department
							// filter id3 is kept, so the two filters combine.
							id1 = listmap_area.get(arg2).get("id").toString(); 
					        carwash_listindex_checkgroup.setText(listmap_area.get(arg2).get("title").toString());
					        line_arealeft.setVisibility(View.GONE);
					        // Unchecking runs this listener's else branch, which hides both
					        // panels, so the row tap closes the drop-down.
					        carwash_listindex_checkgroup.setChecked(false);
					        initData(id1, id3);
						}
						
					});
					groupAll.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
							id1 = "";
							page = 1;
					        // The label reverts to the "all areas" text, and the empty id1 sends
					        // no area value with the next request.
					        carwash_listindex_checkgroup.setText("全部地区");
					        line_arealeft.setVisibility(View.GONE);
					        carwash_listindex_checkgroup.setChecked(false);
					        initData(id1, id3);
						}
						
					});
				}else
				{
					line_arealeft.setVisibility(View.GONE);
					line_arearight.setVisibility(View.GONE);
				}
			}
			
		});
		carwash_listindex_checkstar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Mirrors the area checkbox: unchecking the other box first keeps only one panel
				// open at a time.
				if(arg1)
				{
					carwash_listindex_checkgroup.setChecked(false);
					line_arealeft.setVisibility(View.GONE);
					if (line_arearight.getVisibility() == View.GONE)
					{
						line_arearight.setVisibility(View.VISIBLE);
					} else
					{
						line_arearight.setVisibility(View.GONE);
					}
					lvGroupright.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// Choosing a top-level department only loads its sub-departments into
							// the third list; the doctor list is not refiltered until a
							// sub-department is tapped.
							initDoctorList2(listmap_dolist.get(arg2).get("id").toString());
							name2 = listmap_dolist.get(arg2).get("name").toString();
							id2 = listmap_dolist.get(arg2).get("id").toString();
						}
					});
					docAll.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Clears both department levels, and then reloads page 1 with only the
							// area filter.
							id2 = "";
							id3 = "";
							page = 1;
							carwash_listindex_checkstar.setText("全部科室");
					        line_arearight.setVisibility(View.GONE);
					        carwash_listindex_checkstar.setChecked(false);
							initData(id1, id3);
						}
					});	
				}else
				{
					line_arealeft.setVisibility(View.GONE);
					line_arearight.setVisibility(View.GONE);
				}
			}
			
		});
		// First doctor load with both filters empty.
		page = 1;
		initData(id1,id3);
	}
	
	/**
	 * Fetches top-level areas (parent_id=0) into the left panel; the response counts as success
	 * only when its "status" field equals "1".
	 */
	public void initArea()
	{
		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		String ad_url = "http://api.service.example/api/xy_area.php?parent_id=0";
		executeRequest(new StringRequest(ad_url, params,
				new Response.Listener<String>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(String arg0) {
						progressDialog.dismiss();
						Log.e("listmap的……",
								arg0);
						if (Utils
								.parseJsonStr(arg0)
								.get("status")
								.toString().equals("1")) {
							// The parsed "result" entry is cast to a list of row maps; each row is
							// read later by its "id" and "title" keys.
							listmap_area = (List<Map<String, Object>>) Utils
									.parseJsonStr(arg0).get("result");
							GroupAdapter groupAdapter = new GroupAdapter(DoctorListActivity.this,listmap_area);
							lvGroupleft.setAdapter(groupAdapter);
						} else {
							Toast.makeText(DoctorListActivity.this,
									"加载失败", Toast.LENGTH_LONG)
									.show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(DoctorListActivity.this,
								"加载失败", Toast.LENGTH_LONG)
								.show();
						progressDialog.dismiss();
					}
				}));
	}
	
	/**
	 * Fetches the departments under a fixed parent id into the middle panel, then loads the
	 * sub-departments of the first entry so the third list is not empty when the panel opens.
	 */
	public void initDoctorList()
	{
		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		String ad_url = "http://api.service.example/api/xy_class.php?action=list&fid=398";
		executeRequest(new StringRequest(ad_url, params,
				new Response.Listener<String>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(String arg0) {
						progressDialog.dismiss();
						Log.e("listmap的……",
								arg0);
						if (Utils
								.parseJsonStr(arg0)
								.get("status")
								.toString().equals("1")) {
							listmap_dolist = (List<Map<String, Object>>) Utils
									.parseJsonStr(arg0).get("result");
							GroupRightAdapter groupAdapter = new GroupRightAdapter(DoctorListActivity.this,listmap_dolist);
							lvGroupright.setAdapter(groupAdapter);
							// Loads the first department's children and records its name as the
							// default label prefix for a sub-department chosen without tapping a
							// department first.
							initDoctorList2(listmap_dolist.get(0).get("id").toString());
							name2 = listmap_dolist.get(0).get("name").toString();
						} else {
							Toast.makeText(DoctorListActivity.this,
									"加载失败", Toast.LENGTH_LONG)
									.show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(DoctorListActivity.this,
								"加载失败", Toast.LENGTH_LONG)
								.show();
						progressDialog.dismiss();
					}
				}));
	}
	
	/**
	 * Fetches the children of the given department id and replaces the third list's adapter, so
	 * only the last department's sub-departments are shown.
	 */
	public void initDoctorList2(final String id)
	{
		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		String ad_url = "http://api.service.example/api/xy_class.php?action=list&fid="+id;
		executeRequest(new StringRequest(ad_url, params,
				new Response.Listener<String>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(String arg0) {
						progressDialog.dismiss();
						Log.e("listmap的……",
								arg0);
						if (Utils
								.parseJsonStr(arg0)
								.get("status")
								.toString().equals("1")) {
							listmap_dolist2 = (List<Map<String, Object>>) Utils
									.parseJsonStr(arg0).get("result");
							GroupRightAdapter groupAdapter = new GroupRightAdapter(DoctorListActivity.this,listmap_dolist2);
							lvGroupright2.setAdapter(groupAdapter);
							lvGroupright2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									// The sub-department id becomes the doctor filter, and the
									// label joins both levels; for example, department "A" and
									// child "B" give "A,B".
									id3 = listmap_dolist2.get(arg2).get("id").toString();
									carwash_listindex_checkstar.setText(name2+","+listmap_dolist2.get(arg2).get("name").toString());
							        line_arearight.setVisibility(View.GONE);
									carwash_listindex_checkstar.setChecked(false);
									page = 1;
									initData(id1,id3);
								}
							});
						} else {
							Toast.makeText(DoctorListActivity.this,
									"加载失败", Toast.LENGTH_LONG)
									.show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(DoctorListActivity.this,
								"加载失败", Toast.LENGTH_LONG)
								.show();
						progressDialog.dismiss();
					}
				}));
	}

	@Override
	public void onLoad() {
		// Increments before the request is sent and is rolled back on failure, so the next scroll
		// asks for the failed page again.
		page = page+1;
		initDataLoad(id1,id3);
	}
	
	/**
	 * Always requests page 1 and replaces listmap, unlike initDataLoad, which appends.
	 */
	public void initData(String provinceId,String pathologyId) {
		progressDialog.show();
		String url = "http://api.service.example/api/xy_member_list.php";
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "2");
		params.put("province_id", provinceId);
		params.put("pathology", pathologyId);
		params.put("page", "1");
		// Same query as a string, used only for logging; the request itself is built from url and
		// params.
		String ad_urls = url + "?type=2&province_id=" + provinceId + "&pathology=" + pathologyId + "&page=1";
		Log.e("执行了选项医生&&&&&&&", ad_urls);
		executeRequest(new StringRequest(url, params,
				new Response.Listener<String>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(String arg0) {
						progressDialog.dismiss();
						Log.e("listmap的……",
								arg0);
						if (Utils
								.parseJsonStr(arg0)
								.get("status")
								.toString().equals("1")) {
							listmap = (List<Map<String, Object>>) Utils
									.parseJsonStr(arg0).get("result");
							// The first success creates the adapter and registers the scroll-load
							// callback; later calls only hand the new list to the existing
							// adapter.
							if (adapter == null) {
								homelistview
										.setInterface(DoctorListActivity.this);
								adapter = new DoctorListAdapter(
										DoctorListActivity.this,listmap);
								homelistview.setAdapter(adapter);							
							} else {
								adapter.onDateChange(listmap);
							}

							// The listener reads the listmap field at tap time, so positions map
							// onto whatever list is current then.
							homelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent intent = new Intent(DoctorListActivity.this, DoctorInfoActivity.class);
									intent.putExtra("id", listmap.get(position).get("id").toString());
									startActivity(intent);
								}
							});
						} else {
							Toast.makeText(DoctorListActivity.this,
									"暂无信息", Toast.LENGTH_LONG)
									.show();
							// Any non-"1" status shows an empty list through a fresh adapter, so
							// stale results from an earlier filter are cleared.
							listmap = new ArrayList<Map<String,Object>>();
							homelistview.setInterface(DoctorListActivity.this);
							adapter = new DoctorListAdapter(
									DoctorListActivity.this,listmap);
							homelistview.setAdapter(adapter);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(DoctorListActivity.this,
								"暂无信息", Toast.LENGTH_LONG)
								.show();
						progressDialog.dismiss();
					}
				}));

	}	
	
	/**
	 * Uses the already incremented page together with the current filters, so scrolling keeps the
	 * same area and department selection.
	 */
	public void initDataLoad(String provinceId,String pathologyId) {
		progressDialog.show();
		String url = "http://api.service.example/api/xy_member_list.php";
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "2");
		params.put("province_id", provinceId);
		params.put("pathology", pathologyId);
		params.put("page", page+"");
		String ad_urls = url + "?type=2&province_id=" + provinceId + "&pathology=" + pathologyId + "&page=" + page;
		Log.e("执行了选项医生&&&&&&&", ad_urls);
		executeRequest(new StringRequest(url, params,
				new Response.Listener<String>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(String arg0) {
						progressDialog.dismiss();
						Log.e("listmap的……",
								arg0);
						if (Utils
								.parseJsonStr(arg0)
								.get("status")
								.toString().equals("1")) {
							List<Map<String, Object>> listmap_load = (List<Map<String, Object>>) Utils
									.parseJsonStr(arg0).get("result");
							// Rows are appended to the same listmap the tap listener reads, so a
							// tapped position still matches its doctor after the list grows.
							for(int i = 0; i<listmap_load.size(); i++)
							{
								listmap.add(listmap_load.get(i));
							}

							adapter.onDateChange(listmap);
							// Tells the list the load has finished; this call is made on success,
							// on a non-success status and on error alike, so the next scroll can
							// trigger onLoad again.
							homelistview.loadComplete();
							homelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent intent = new Intent(DoctorListActivity.this, DoctorInfoActivity.class);
									intent.putExtra("id", listmap.get(position).get("id").toString());
									startActivity(intent);
								}
							});
						} else {
							page = page-1;
							Toast.makeText(DoctorListActivity.this,
									"暂无信息", Toast.LENGTH_LONG)
									.show();
							homelistview.loadComplete();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						page = page-1;
						Toast.makeText(DoctorListActivity.this,
								"暂无信息", Toast.LENGTH_LONG)
								.show();
						progressDialog.dismiss();
						homelistview.loadComplete();
					}
				}));

	}

}
