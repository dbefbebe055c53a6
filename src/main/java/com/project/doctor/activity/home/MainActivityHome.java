/*
 * Runs the app's home screen. It sizes the top banner, content panel and icon row from the screen
 * height, wires each tile to another screen, and loads two lists over HTTP through RequestManager.
 * onCreate first registers a broadcast receiver, which onDestroy later unregisters, then starts
 * the banner request and calls initData for the question list; both requests share one loading
 * dialog. Banner image URLs collect in list, which the TagViewPager reads by position. Question
 * rows go into listmap, which backs the JifenAdapter and the item click handler.
 */
package com.project.doctor.activity.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.project.doctor.activity.selfcenter.QuesList;
import com.project.doctor.activity.selfcenter.UploadImageActivity;
import com.project.doctor.adapter.JifenAdapter;
import com.project.doctor.util.RequestManager;
import com.project.doctor.util.Utils;
import com.project.doctor.view.autoscroll.Imageloader_homePager;
import com.project.doctor.view.autoscroll.TagViewPager;
import com.project.doctor.view.autoscroll.TagViewPager.OnGetView;
import com.project.xiyuan.ExampleUtil;
import com.project.xiyuan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivityHome extends Activity {
	LinearLayout line_dial_phone,ll_zjzx;
	TextView tv_title;
	ImageButton leftButton;
	Dialog progressDialog;
	FrameLayout query_frame;
	ImageView iv1,iv2,iv3,iv4,ivzx;
	/**
	 * Screen height in pixels, read in onCreate; mheight is derived from it.
	 */
	int height=0;
    /**
     * Banner image URLs in server order; the pager page at position p shows list.get(p), and the
     * page count is list.size().
     */
    private List<String> list =new ArrayList<String>();
	/**
	 * Rows of the current question list, replaced on every successful response. The item click
	 * handler reads this field at click time, so a click uses the latest rows.
	 */
	List<Map<String,Object>> listmap;
	String current_city;
	int width=0;
	JifenAdapter adapter;
	LinearLayout line_news,ll_heathy;
	List<Map<String,Object>> ad_listmap;
	RelativeLayout rel_nr;
	TextView tv_zxht;
    private TagViewPager viewPager;
    
	int sbar=0;
	/**
	 * Usable height, the screen height minus 70 dp; it is the base for every proportional size set
	 * in onCreate.
	 */
	int mheight=0;
	ListView listview;
	int page=1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerMessageReceiver();  // used for receive msg
		    // 得到屏幕信息
	        DisplayMetrics metric = new DisplayMetrics();
		 	getWindowManager().getDefaultDisplay().getMetrics(metric);
		 	height = metric.heightPixels;
			width = metric.widthPixels; 
		 	// For example, a 1920 px tall screen at density 3.0 gives 70 dp = 210 px, so mheight =
		 	// 1710.
		 	mheight=height-dp2px(this,70);
			rel_nr=(RelativeLayout) findViewById(R.id.rel_nr);
			tv_zxht=(TextView) findViewById(R.id.tv_zxht);
			tv_zxht.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(MainActivityHome.this,HomeMoreList.class);
					startActivity(intent);
				}
				
			});
			line_dial_phone=(LinearLayout) findViewById(R.id.line_dial_phone);
			ll_zjzx=(LinearLayout) findViewById(R.id.ll_zjzx);
			query_frame=(FrameLayout) findViewById(R.id.query_frame);
			line_news=(LinearLayout) findViewById(R.id.line_news);
			ll_heathy=(LinearLayout) findViewById(R.id.ll_heathy);
			tv_title=(TextView) findViewById(R.id.tv_title);
			leftButton=(ImageButton) findViewById(R.id.leftButton);
			tv_title.setText("示例医疗");
			leftButton.setImageResource(R.drawable.sfcente);
			leftButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// A stored mid of "-1", or no mid at all (the default is also "-1"), counts as
					// logged out and leads to LoginActivity instead of SelfCenter.
					SharedPreferences spf=getSharedPreferences("user",Context.MODE_PRIVATE);
	 				String mid=spf.getString("mid","-1");
	 				if(mid.equals("-1")){
	 					Toast.makeText(MainActivityHome.this, "请先登陆", Toast.LENGTH_SHORT).show();
	 					Intent intent=new Intent(MainActivityHome.this,LoginActivity.class);
	 					startActivity(intent);		
	 				}else{
	 					Intent intent=new Intent(MainActivityHome.this,SelfCenter.class);
	 					startActivity(intent);	
	 				}
				}
				
			});

			line_dial_phone.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					operateDialog(MainActivityHome.this, "4000123456", "提示", "是否拨打客服电话\n4000123456", "拨打", "取消");
				}
				
			});
			ll_zjzx.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(MainActivityHome.this,DoctorListActivity.class);
					startActivity(intent);
				}
				
			});
			line_news.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(MainActivityHome.this,ActiveCenterActivity.class);
					startActivity(intent);
				}
				
			});
			iv1=(ImageView) findViewById(R.id.iv1);
			iv2=(ImageView) findViewById(R.id.iv2);
			iv3=(ImageView) findViewById(R.id.iv3);
			iv4=(ImageView) findViewById(R.id.iv4);
			ivzx=(ImageView) findViewById(R.id.ivzx);
			listview=(ListView) findViewById(R.id.homelistview);
			// These casts assume query_frame, rel_nr and the four icons sit in a LinearLayout;
			// placing them in another layout type makes the cast throw.
			LayoutParams titl=(LayoutParams)query_frame.getLayoutParams();
			// Sizes are fractions of mheight: the frame gets 3/10, the panel 4/10 and each icon a
			// 1/10 square. With mheight 1710 that is 513, 684 and 171 px.
			titl.height=(mheight*3)/10;
			query_frame.setLayoutParams(titl);
			LayoutParams tit2=(LayoutParams)rel_nr.getLayoutParams();
			tit2.height=(mheight*4)/10;
			rel_nr.setLayoutParams(tit2);
			LayoutParams tit3=(LayoutParams)iv1.getLayoutParams();
			tit3.height=mheight/10;
			tit3.width=mheight/10;
			iv1.setLayoutParams(tit3);
			LayoutParams tit4=(LayoutParams)iv2.getLayoutParams();
			tit4.height=mheight/10;
			tit4.width=mheight/10;
			iv2.setLayoutParams(tit4);
			LayoutParams tit5=(LayoutParams)iv3.getLayoutParams();
			tit5.height=mheight/10;
			tit5.width=mheight/10;
			iv3.setLayoutParams(tit5);
			LayoutParams tit6=(LayoutParams)iv4.getLayoutParams();
			tit6.height=mheight/10;
			tit6.width=mheight/10;
			iv4.setLayoutParams(tit6);
			RelativeLayout.LayoutParams tith=(RelativeLayout.LayoutParams)ivzx.getLayoutParams();
			// ivzx sits in a RelativeLayout and gets an 8/50 square, so mheight 1710 gives
			// 13680/50 = 273 px after integer division.
			tith.height=(mheight*8)/50;
			tith.width=(mheight*8)/50;
			ivzx.setLayoutParams(tith);
			ivzx.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					SharedPreferences spf=getSharedPreferences("user",Context.MODE_PRIVATE);
	 				String mid=spf.getString("mid","-1");
	 				// Same login rule as the left button; only a logged-in user reaches
	 				// UploadImageActivity.
	 				if(mid.equals("-1")){
	 					Toast.makeText(MainActivityHome.this, "请先登陆", Toast.LENGTH_SHORT).show();
	 					Intent intent=new Intent(MainActivityHome.this,LoginActivity.class);
	 					startActivity(intent);		
	 				}else{
	 				
	 					Intent intent=new Intent(MainActivityHome.this,UploadImageActivity.class);
						intent.putExtra("id","");
						startActivity(intent);
	 				}
				}
				
			});
			// The dialog is created once and reused. initData shows and dismisses the same
			// instance, so whichever of the two responses arrives first hides it.
			if (progressDialog==null)
			{
				progressDialog = Utils
						.createLoadingDialog(this, "数据加载中……");
			}
			progressDialog.show();
			Map<String, String> params = new HashMap<String, String>();
			String ad_url="http://api.example/api/xy_flash.php?action=list&fid=0";
			// Volley delivers the listener callbacks on the main thread, so views can be touched
			// directly inside them.
			executeRequest(new StringRequest(ad_url,
					params, new Listener<String>() {

						@Override
						public void onResponse(String arg0) {

							progressDialog.dismiss();
							Log.e("listmap的……", arg0);
							// Success means status equals "1" as text. In that case result is a
							// list of maps, each carrying an img URL.
							if (Utils.parseJsonStr(arg0).get("status").toString().equals("1")) {
								ad_listmap = (List<Map<String,Object>>) Utils.parseJsonStr(arg0).get("result");
								// Appends each img URL in order. The list starts empty and this
								// runs once, so after a successful response list.size() equals the
								// result count.
								for(int i=0;i<ad_listmap.size();i++){
							          list.add(ad_listmap.get(i).get("img").toString());

								}
			        			   // The pager is looked up and sized only after data arrives. Its
			        			   // height matches query_frame at 3/10 of mheight.
			        			   viewPager = (TagViewPager) findViewById(R.id.myviewpager);
								   FrameLayout.LayoutParams titlw=(FrameLayout.LayoutParams)viewPager.getLayoutParams();
								   titlw.height=(mheight*3)/10;
								   viewPager.setLayoutParams(titlw);
			        			   viewPager.init(R.drawable.indicator_focused, R.drawable.indicator, 10, 5, 2, 20);
			        			   viewPager.setAutoNext(true, 2000);
			        			   viewPager.setOnGetView(new OnGetView() {

			        					@Override
			        					public View getView(ViewGroup container, int position) {

									              ImageView iv = new ImageView(MainActivityHome.this);

									              iv.setScaleType(ImageView.ScaleType.FIT_XY);

									              Imageloader_homePager.displayImage(list.get(position), iv, new Handler(), null);
									              iv.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(View v) {
													}
									            	  
									              });
									              container.addView(iv);

									              return iv;

			        					}

			        				});
								   
								   // The page count is the URL count, so an empty result gives the
								   // pager zero pages.
								   viewPager.setAdapter(list.size());
							} else {
								Toast.makeText(MainActivityHome.this,"加载失败",Toast.LENGTH_LONG).show();
						}
							
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							// On a network or server error the dialog closes and a toast shows;
							// the pager is never initialized.
							Toast.makeText(MainActivityHome.this,"加载失败",Toast.LENGTH_LONG).show();
							progressDialog.dismiss();
						}
					}));
			ll_heathy.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(MainActivityHome.this,HeathyListActivity.class);
					startActivity(intent);
				}
				
			});
			initData();
	}
	/**
	 * Converts dp to pixels using the display density and truncates any fraction; for example, 70
	 * dp at density 2.0 gives 140.
	 */
	public static int dp2px(Context context, float dpVal)
	{
		   return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		                dpVal, context.getResources().getDisplayMetrics());
    }
	/**
	 * Hands each request to RequestManager together with this activity; both loads on this screen
	 * go through it.
	 */
	protected void executeRequest(Request request) {

		RequestManager.addRequest(request, this);
	}
	/**
	 * 创建dialog
	 * 
	 * @param context
	 * @param phone
	 * @param title
	 * @param message
	 * @param positiveButtonText
	 * @param negativeButtonText
	 * 
	 */
	public void operateDialog(Context context, final String phone , String title, String message,
			String positiveButtonText, String negativeButtonText) {

		// Builds a two-button dialog. The positive button opens the dialer with phone filled in
		// via ACTION_DIAL, which does not place the call itself. Each button dismisses the dialog
		// after it runs.
		com.dalmevo.widget.dialog.CustomDialog.Builder builder = new com.dalmevo.widget.dialog.CustomDialog.Builder(
				context);
		builder.setTitle(title);
		builder.setMessage(message);

		builder.setPositiveButton(positiveButtonText,
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent intent =new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + phone));
						startActivity(intent);
						dialog.dismiss();
					}
				});

		
		builder.setNegativeButton(negativeButtonText,
                new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.createB2().show();
	}
	/**
	 * Parses a JSON object into a map with fastjson. The anonymous TypeReference carries the
	 * generic type to the parser at runtime.
	 */
	public static Map<String, Object> parseJsonStr(String jsonStr) {
		
		return JSON.parseObject(jsonStr,
				new TypeReference<Map<String, Object>>() {

				});
	}
	/**
	 * Same as parseJsonStr, but for a top-level JSON array of string maps.
	 */
	public static List<Map<String, String>> parseJsonStr2(String jsonStr) {
		
		return JSON.parseObject(jsonStr,
				new TypeReference<List<Map<String, String>>>() {

				});
	}	
	/**
	 * Loads the first page of questions, sorted by ansum on the server, and binds them to the list
	 * view. The loading dialog is shown again before the request starts.
	 */
	public void initData(){
		progressDialog.show();
		String url="http://api.example/api/xy_question.php?action=list&toid=0&sort=ansum&page=1";
		Map<String,String> params=new HashMap<String,String>();
		executeRequest(new StringRequest(url,params, new Listener<String>() {
        	@Override
        	public void onResponse(String arg0) {
        		progressDialog.dismiss();
    			Log.e("listmap的……", arg0);
    			if(Utils.parseJsonStr(arg0).get("status").toString().equals("1")){
    				listmap = (List<Map<String, Object>>) Utils.parseJsonStr(arg0)
    						.get("result");
    				// The adapter is created on the first success. After that it only receives new
    				// rows through onDateChange, so the list view keeps one adapter.
    				if (adapter == null) {
    					adapter=new JifenAdapter(MainActivityHome.this,
    							listmap);
    					listview.setAdapter(adapter);
    				} else {
    					adapter.onDateChange(listmap);
    				}	
    		        // The listener is set again on each success. It reads listmap when clicked, so
    		        // arg2 indexes the rows the adapter currently shows.
    		        listview.setOnItemClickListener(new OnItemClickListener(){

    					@Override
    					public void onItemClick(AdapterView<?> arg0, View arg1,
    							int arg2, long arg3) {
    	  		        	Intent intent=new Intent(MainActivityHome.this,QuesList.class);
    	  		        	// Each row must carry title, content, dtime and id; these become
    	  		        	// string extras for QuesList.
    	  		        	intent.putExtra("title",listmap.get(arg2).get("title").toString());
    	  		        	intent.putExtra("content", listmap.get(arg2).get("content").toString());
    	  		        	intent.putExtra("date",listmap.get(arg2).get("dtime").toString());
    	  		        	intent.putExtra("id", listmap.get(arg2).get("id").toString());
    	  		        	startActivity(intent);
    					}
    		        	
    		        });
    			}
    		  else{
    			  Toast.makeText(MainActivityHome.this,"暂无信息",Toast.LENGTH_LONG).show();
    		      // A non-success status swaps in a fresh empty adapter, so rows from an earlier
    		      // load disappear.
    		      listmap=new ArrayList<Map<String,Object>>();
    		      adapter=new JifenAdapter(MainActivityHome.this,
							listmap);
			      listview.setAdapter(adapter);
    		  }

        	}
        }, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On a network error the rows already shown stay as they are; only the dialog
				// closes.
				Toast.makeText(MainActivityHome.this,"暂无信息",Toast.LENGTH_LONG).show();
				progressDialog.dismiss();
			}
		}));
	}
	/**
	 * 创建dialog
	 * 
	 * @param context
	 * @param phone
	 * @param title
	 * @param message
	 * @param positiveButtonText
	 * @param negativeButtonText
	 * 
	 */
	public void operateDialog2(Context context, final String phone , String title, String message,
			String positiveButtonText, String negativeButtonText) {

		// Builds the same dial dialog as operateDialog, step for step.
		com.dalmevo.widget.dialog.CustomDialog.Builder builder = new com.dalmevo.widget.dialog.CustomDialog.Builder(
				context);
		builder.setTitle(title);
		builder.setMessage(message);

		builder.setPositiveButton(positiveButtonText,
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent intent =new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + phone));
						startActivity(intent);
						dialog.dismiss();
					}
				});

		
		builder.setNegativeButton(negativeButtonText,
                new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.createB2().show();
	}   
	@Override
	protected void onResume() {
		// isForeground is true only between onResume and onPause. Because it is static, every
		// instance of this activity shares it.
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}	
	@Override
	protected void onDestroy() {
		// Undoes registerMessageReceiver from onCreate; without this call the receiver stays
		// registered after the activity is gone.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	/**
	 * 以下为极光推送功能
	 */
	private MessageReceiver mMessageReceiver;
	/**
	 * The receiver filters on this action, so a sender must broadcast exactly this string to reach
	 * it.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	public static boolean isForeground = false;

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The high priority places this receiver early when the action is sent as an ordered
		// broadcast.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Rechecks the action, then gathers the message into one text block. Extras are added
			// only when ExampleUtil.isEmpty reports them non-empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}

}
