/*
 * Lists the articles the user has saved, read in one pass from the local "collect" table rather
 * than from the network. onCreate sets up the views and calls queryAllLocal, which copies every
 * row into listmap. The first time there is data, queryAllLocal also attaches a JifenAdapter and
 * wires row taps to open NewsInfoActivity with that row's fields. Because all rows arrive at once,
 * onLoad only ends the loading state; the loading dialog is created here but never shown.
 */
package com.project.doctor.activity.selfcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.project.doctor.activity.home.NewsInfoActivity;
import com.project.doctor.adapter.JifenAdapter;
import com.project.doctor.util.RequestManager;
import com.project.doctor.util.Utils;
import com.project.doctor.util.db.DBManager;
import com.project.doctor.view.LoadListView;
import com.project.xiyuan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyConnect extends Activity implements LoadListView.ILoadListener{
	LoadListView anslistview;
	TextView tv_title;
	ImageButton leftButton;
	JifenAdapter adapter;
	Dialog progressDialog;
    /**
     * One map per saved row, in cursor order; the adapter and the item click handler both read
     * from it.
     */
    List<Map<String, Object>> listmap;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myans_list);
        tv_title=(TextView)findViewById(R.id.tv_title);
        leftButton=(ImageButton)findViewById(R.id.leftButton);
        tv_title.setText("我的收藏");
        leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyConnect.this.finish();
			}
		});
        anslistview=(LoadListView)findViewById(R.id.anslistview);
        if (progressDialog == null) {
			progressDialog = Utils.createLoadingDialog(this, "数据加载中……");
		}
		queryAllLocal();
	}
    public static int dp2px(Context context, float dpVal)    
    {   
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,    
                dpVal, context.getResources().getDisplayMetrics());    
    }

	protected void executeRequest(Request request) {
		RequestManager.addRequest(request, this);
	} 
	// 收藏全部来自本地数据库，无需加载更多
	@Override
	public void onLoad() {
		// Nothing remains to fetch, so the load-more state is closed at once each time
		// LoadListView asks.
		anslistview.loadComplete();
	}
	/**
	 * Queries every row of collect, with no filter and no ordering, returning only these seven
	 * columns; the caller owns the cursor and must close it.
	 */
	public Cursor getAllCollects() {
		SQLiteDatabase db = DBManager.getDBconnection(MyConnect.this);
		return db.query("collect", new String[] { "id", "title", "text", "pic","click","dtime","url"}, null,
				null, null, null, null);
	}
	public List<Map<String, Object>> queryAllLocal() {
		listmap = new ArrayList<Map<String,Object>>();
		Cursor cursor = getAllCollects();
		String click = "";
		String dtime = "";
		String title = "";
		String id = "";
		String text="";
		String pic="";
		String url = "";
		// moveToFirst returns false on an empty table, which leaves listmap empty; otherwise the
		// loop reads getCount rows, calling moveToNext at the end of each pass.
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				Map<String, Object> map=new HashMap<String, Object>();
				// The string locals are overwritten on each pass, but each row gets its own new
				// map, so no two entries share values.
				title = cursor.getString(cursor.getColumnIndex("title"));
				dtime = cursor.getString(cursor.getColumnIndex("dtime"));
				click = cursor.getString(cursor.getColumnIndex("click"));
				id = cursor.getString(cursor.getColumnIndex("id"));
				text = cursor.getString(cursor.getColumnIndex("text"));
				pic = cursor.getString(cursor.getColumnIndex("pic"));
				url = cursor.getString(cursor.getColumnIndex("url"));
				map.put("title", title);
				map.put("dtime", dtime);
				// The click column is stored under "ansum" rather than "click"; the tap handler
				// below reads it back from "ansum" and sends it as the "click" extra.
				map.put("ansum", click);
				map.put("id", id);
				map.put("text", text);
				map.put("pic", pic);
				map.put("url", url);
				listmap.add(map);
				cursor.moveToNext();
			}
		} 
		// Closed once all rows are copied, before any view is touched.
		cursor.close();

		if(listmap!=null){
			if(listmap.size()>0){
				// The adapter and load listener are created once; calling queryAllLocal again only
				// passes the fresh list to the existing adapter.
				if (adapter == null) {
					anslistview.setInterface(MyConnect.this);
					adapter = new JifenAdapter(MyConnect.this, listmap);
					anslistview.setAdapter(adapter);
				} else {
					adapter.onDateChange(listmap);
				}
				anslistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(
							AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// toString is called on each of the seven fields, so every one of them
						// must be non-null in the tapped row for the tap to succeed.
						Intent intent=new Intent(MyConnect.this,NewsInfoActivity.class);
						intent.putExtra("id", listmap.get(arg2).get("id").toString());
						intent.putExtra("title", listmap.get(arg2).get("title").toString());
						intent.putExtra("text", listmap.get(arg2).get("text").toString());
						intent.putExtra("pic", listmap.get(arg2).get("pic").toString());
						intent.putExtra("click", listmap.get(arg2).get("ansum").toString());
						intent.putExtra("dtime", listmap.get(arg2).get("dtime").toString());
						intent.putExtra("url", listmap.get(arg2).get("url").toString());
						MyConnect.this.startActivity(intent);
					}
							
				});
			}else{
				// An empty table shows a short toast and leaves the list without an adapter.
				Toast.makeText(MyConnect.this, "暂无信息",
						Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(MyConnect.this, "暂无信息",
					Toast.LENGTH_SHORT).show();
		}
		return listmap;
	}
}
