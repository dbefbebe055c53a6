/*
 * One list view serves all three levels. initData fetches the children of a parent id and, only
 * when rows come back, replaces listmap and sets level, so a failed or empty fetch leaves the
 * previous list showing. A tap stores the chosen title and id at the current level, then either
 * fetches the next level or, at level 2, returns the result. titles and ids fill in order, so a
 * finish before level 2 leaves the later slots "".
 */
package com.project.doctor.activity.selfcenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.project.doctor.adapter.GroupAdapter;
import com.project.doctor.util.Utils;
import com.project.xiyuan.BaseActivity;
import com.project.xiyuan.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择地区: province, then city, then county from xy_area.php (parent_id "0" for provinces).
 * The county ends it with result code 255 and extras title1..3, id1..3. When a chosen province
 * or city has nothing below it, it ends there and the levels not reached are "".
 */
public class Area1 extends BaseActivity {
	public static final int RESULT_AREA = 255;

	TextView tv_title;
	ImageButton leftButton;
	ListView lv_area;
	Dialog progressDialog;
	List<Map<String, Object>> listmap;
	/** 0 provinces, 1 cities, 2 counties: the level listmap holds. */
	int level = 0;
	/**
	 * Index 0 is the province, 1 the city and 2 the county. Each tap writes the slot for the
	 * current level.
	 */
	String[] titles = { "", "", "" };
	String[] ids = { "", "", "" };

	String ad_url = "http://clinic.example/api/xy_area.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_list);
		tv_title = (TextView) findViewById(R.id.tv_title);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		lv_area = (ListView) findViewById(R.id.lv_area);
		tv_title.setText("选择地区");
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> area = listmap.get(position);
				// String.valueOf gives the text "null" for a missing key.
				titles[level] = String.valueOf(area.get("title"));
				ids[level] = String.valueOf(area.get("id"));
				if (level == 2) {
					finishWithArea();
				} else {
					// The tapped id becomes the next parent_id. level advances only in onResponse,
					// once rows arrive.
					initData(ids[level], level + 1);
				}
			}
		});
		progressDialog = Utils.createLoadingDialog(this, "数据加载中……");
		// parent_id "0" lists the provinces.
		initData("0", 0);
	}

	/** Lists the areas under parent_id, which are of the given level. */
	public void initData(String parent_id, final int nextLevel) {
		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("parent_id", parent_id);
		executeRequest(new StringRequest(ad_url, params,
				new Response.Listener<String>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(String arg0) {
						progressDialog.dismiss();
						Log.e("listmap的……", arg0);
						Map<String, Object> map = Utils.parseJsonStr(arg0);
						List<Map<String, Object>> result = null;
						// Rows count only with status "1" and a list in result. Anything else is
						// treated as no rows.
						if (map != null && map.get("status") != null
								&& map.get("status").toString().equals("1")
								&& map.get("result") instanceof List) {
							result = (List<Map<String, Object>>) map.get("result");
						}
						if (result != null && result.size() > 0) {
							listmap = result;
							level = nextLevel;
							lv_area.setAdapter(new GroupAdapter(Area1.this, listmap));
						} else if (nextLevel > 0) {
							finishWithArea();
						} else {
							Toast.makeText(Area1.this, "暂无信息",
									Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						progressDialog.dismiss();
						Toast.makeText(Area1.this, "加载失败", Toast.LENGTH_LONG)
								.show();
					}
				}));
	}

	private void finishWithArea() {
		Intent intent = new Intent();
		// The extras are numbered from 1: title1 and id1 hold the province.
		for (int i = 0; i < 3; i++) {
			intent.putExtra("title" + (i + 1), titles[i]);
			intent.putExtra("id" + (i + 1), ids[i]);
		}
		setResult(RESULT_AREA, intent);
		finish();
	}
}
