/*
 * Edits the signed-in user's profile, which is kept in the "user" SharedPreferences. onCreate
 * fills the form from those preferences and starts a chained three-level area lookup
 * (initDataArea1, then 2, then 3) that finally writes the area titles into tv_areas. The user
 * picks age on a wheel dialog, sex and isjz with paired toggles, an area through the Area1 screen
 * and an avatar from the camera or gallery; onActivityResult shrinks and saves the picture and
 * sets picPath and picmaibo. Submit checks age and area, then either posts TO_UPLOAD_FILE so
 * toUploadFile sends a multipart upload through UploadUtil, or calls initData for a plain request.
 * On success both paths write the form back to the preferences and finish.
 */
package com.project.doctor.activity.selfcenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.doctor.util.ImageLoadOptions;
import com.project.doctor.util.RequestManager;
import com.project.doctor.util.UploadUtil;
import com.project.doctor.util.Utils;
import com.project.doctor.view.SelectPicPopupWindow;
import com.project.doctor.view.wheel.ArrayWheelAdapter;
import com.project.doctor.view.wheel.OnWheelScrollListener;
import com.project.doctor.view.wheel.WheelViewNew;
import com.project.xiyuan.BaseActivity;
import com.project.xiyuan.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ziliao extends BaseActivity implements UploadUtil.OnUploadProcessListener {

	ImageView tv_edit, icon_self;
	EditText et_name, et_bz;
	TextView self_username, tv_title;
	RelativeLayout rel_bg1;
	LinearLayout line_sex_nan, line_sex_nan1, line_bingzheng, line_sfjz,
			line_sex_nv, line_sex_nv1;
	ImageView iv_nan, iv_nv, iv_nan1, iv_nv1;
	LinearLayout line_areas;
	TextView tv_areas, tv_age;
	TextView tv_submit;
	ImageButton leftButton;
	View view_bz,view_sfjz;

	/**
	 * Defaults to 男 so a value is always sent, even when the stored sex is missing or unknown.
	 */
	String sex = "男";
	/**
	 * Stays "" unless the stored value is 是 or 否 or the user taps one of the two isjz rows.
	 */
	String isjz = "";
	/**
	 * Set only at submit time, from the name editor or from the stored uname.
	 */
	String theName = "";
	int thecouht = 0;

	/** 上传过程中的进度条 */
	private ProgressDialog progressDialog;
	/**
	 * Handler message codes: TO_UPLOAD_FILE starts toUploadFile, and UPLOAD_FILE_DONE carries the
	 * response code in arg1 and the message in obj.
	 */
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2; // 上传文件完成
	public static final int TO_SELECT_PHOTO = 3;
	private static final int UPLOAD_INIT_PROCESS = 4;
	private static final int UPLOAD_IN_PROCESS = 5;

	/**
	 * Set before the camera starts, to a new MediaStore row that the camera writes into, or taken
	 * from the gallery result.
	 */
	private Uri photoUri; // 获取到的图片路径
	/**
	 * Non-null once a picture has been read; submit uses this to choose between uploading and
	 * initData.
	 */
	private String picPath = null; // 照片的路径

	/**
	 * Last path segment of picPath, reused as the name of the saved copy.
	 */
	String str_picname = "";
	/**
	 * Path of the shrunken copy written by SaveBitmap; this file is uploaded and stored as
	 * headpic.
	 */
	String picmaibo = "";

	int width = 0, height = 0;

	WheelViewNew year;
	/**
	 * Screen height less 70dp; one fifth of it becomes the height of the header background.
	 */
	int mheight = 0;

	String requestURL = "http://clinic.example/api/xy_member.php";
	/**
	 * Titles resolved from the stored area ids by the startup lookup chain.
	 */
	String area1, area2, area3;
	/**
	 * Filled only from an Area1 result; the ids stay null until then, and submit replaces null ids
	 * with the stored ones.
	 */
	String str_area1, str_area2, str_area3, str_id1, str_id2, str_id3;

	SelectPicPopupWindow menuWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ziliao);
		progressDialog = new ProgressDialog(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		icon_self = (ImageView) findViewById(R.id.icon_self);
		tv_areas = (TextView) findViewById(R.id.tv_areas);
		line_bingzheng = (LinearLayout) findViewById(R.id.line_bingzheng);
		line_sfjz = (LinearLayout) findViewById(R.id.line_sfjz);
		view_bz = findViewById(R.id.view_bz);
		view_sfjz = findViewById(R.id.view_sfjz);
		// A type of "2" hides the bingzheng and sfjz rows and their dividers; any other value,
		// including the "-1" default for a missing type, shows them.
		SharedPreferences sp0 = getSharedPreferences("user", MODE_PRIVATE);
		if(sp0.getString("type", "-1").equals("2")){
			line_bingzheng.setVisibility(View.GONE);
			line_sfjz.setVisibility(View.GONE);
			view_bz.setVisibility(View.GONE);
			view_sfjz.setVisibility(View.GONE);
		}else{
			line_bingzheng.setVisibility(View.VISIBLE);
			line_sfjz.setVisibility(View.VISIBLE);
			view_bz.setVisibility(View.VISIBLE);
			view_sfjz.setVisibility(View.VISIBLE);
		}
		line_areas = (LinearLayout) findViewById(R.id.line_areas);
		et_bz = (EditText) findViewById(R.id.et_bz);
		tv_edit = (ImageView) findViewById(R.id.tv_edit);
		et_name = (EditText) findViewById(R.id.et_name);
		self_username = (TextView) findViewById(R.id.self_username);
		rel_bg1 = (RelativeLayout) findViewById(R.id.rel_bg1);
		line_sex_nan = (LinearLayout) findViewById(R.id.line_sex_nan);
		line_sex_nv = (LinearLayout) findViewById(R.id.line_sex_nv);
		iv_nan = (ImageView) findViewById(R.id.iv_nan);
		iv_nv = (ImageView) findViewById(R.id.iv_nv);
		line_sex_nan1 = (LinearLayout) findViewById(R.id.line_sex_nan1);
		line_sex_nv1 = (LinearLayout) findViewById(R.id.line_sex_nv1);
		iv_nan1 = (ImageView) findViewById(R.id.iv_nan1);
		iv_nv1 = (ImageView) findViewById(R.id.iv_nv1);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		leftButton = (ImageButton) findViewById(R.id.leftButton);

		tv_title.setText("个人资料");

		leftButton.setOnClickListener(new OnClickListener() {// 返回

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）

		// Example: on a 1920 px tall screen at density 3, 70dp is 210 px, so mheight is 1710 and
		// rel_bg1 is 342 px tall.
		mheight = height - dp2px(Ziliao.this, 70);

		LinearLayout.LayoutParams para2 = (LinearLayout.LayoutParams) tv_submit
				.getLayoutParams();
		// Sized from the screen width: on a 1080 px wide screen the button is 648 wide and 117
		// high (6480 / 55 truncates to 117).
		para2.width = width * 3 / 5;
		para2.height = width * 6 / 55;
		tv_submit.setLayoutParams(para2);

		RelativeLayout.LayoutParams para3 = (RelativeLayout.LayoutParams) rel_bg1.getLayoutParams();
		para3.width = width;
		para3.height = mheight / 5;
		rel_bg1.setLayoutParams(para3);

		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		// The label and the hidden editor both start with uname; tv_edit switches which one is
		// visible.
		self_username.setText(sp.getString("uname", ""));
		et_bz.setText(sp.getString("bz", ""));
		et_name.setText(sp.getString("uname", ""));
		tv_age.setText(sp.getString("age", ""));
		// The placeholder text doubles as the "no age chosen" marker that submit checks for.
		if (tv_age.getText().toString().equals("")) {
			tv_age.setText("请选择年龄");
		}
		Log.e("是男是女", sp.getString("sex", ""));
		// Any stored value other than 男 or 女 falls back to 男 being selected, matching the field
		// default.
		if (sp.getString("sex", "").equals("男")) {
			iv_nan.setImageResource(R.drawable.iv_select);
			iv_nv.setImageResource(R.drawable.iv_diselect);
			sex = "男";
		} else if (sp.getString("sex", "").equals("女")) {
			iv_nan.setImageResource(R.drawable.iv_diselect);
			iv_nv.setImageResource(R.drawable.iv_select);
			sex = "女";
		} else {
			iv_nan.setImageResource(R.drawable.iv_select);
			iv_nv.setImageResource(R.drawable.iv_diselect);
			sex = "男";
		}
		// When isjz is neither 是 nor 否, neither icon is changed and isjz stays empty.
		if (sp.getString("isjz", "").equals("是")) {
			iv_nan1.setImageResource(R.drawable.iv_select);
			iv_nv1.setImageResource(R.drawable.iv_diselect);
			isjz = "是";
		} else if (sp.getString("isjz", "").equals("否")) {
			iv_nan1.setImageResource(R.drawable.iv_diselect);
			iv_nv1.setImageResource(R.drawable.iv_select);
			isjz = "否";
		}
		// Starts the lookup from the stored province id; tv_areas is only filled if all three
		// levels find a matching id.
		initDataArea1(sp.getString("s_province", ""));
		// A headpic containing "mnt/sdcard" is the local copy saved after an upload and is decoded
		// from the file; anything else is handed to ImageLoader with personal_center_pic as the
		// placeholder.
		if (!sp.getString("headpic", "").equals("")) {
			if (sp.getString("headpic", "").contains("mnt/sdcard")) {
				icon_self.setImageBitmap(getLoacalBitmap(sp.getString(
						"headpic", "")));
			} else {
				ImageLoader
						.getInstance()
						.displayImage(
								sp.getString("headpic", ""),
								icon_self,
								ImageLoadOptions
										.getOptions2(R.drawable.personal_center_pic));
			}
		}

		tv_edit.setOnClickListener(new OnClickListener() {// 修改昵称

					@Override
					public void onClick(View arg0) {
						// Which view is visible decides at submit whether the typed name or the
						// stored uname is sent.
						if (self_username.getVisibility() == View.VISIBLE) {
							self_username.setVisibility(View.GONE);
							et_name.setVisibility(View.VISIBLE);
						} else {
							self_username.setVisibility(View.VISIBLE);
							et_name.setVisibility(View.GONE);
						}
					}
				});

		line_areas.setOnClickListener(new OnClickListener() {// 选择地级市的界面

					@Override
					public void onClick(View arg0) {
						// The reply is handled in onActivityResult by its result code
						// Area1.RESULT_AREA, not by this request code.
						Intent intent = new Intent(Ziliao.this, Area1.class);
						startActivityForResult(intent, 178);
					}
				});

		tv_age.setOnClickListener(new OnClickListener() {// 选择年龄

					@Override
					public void onClick(View arg0) {
						// Builds the ages 0 to 120, so a wheel index equals the age it shows.
						String str[] = new String[121];
						for (int i = 0; i < 121; i++) {
							str[i] = i + "";
						}
						showSelectDialog(Ziliao.this, "选择年龄", str);
					}
				});

		line_sex_nan.setOnClickListener(new OnClickListener() {// 选择性别

					@Override
					public void onClick(View arg0) {
						iv_nan.setImageResource(R.drawable.iv_select);
						iv_nv.setImageResource(R.drawable.iv_diselect);
						sex = "男";
					}
				});
		line_sex_nv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				iv_nan.setImageResource(R.drawable.iv_diselect);
				iv_nv.setImageResource(R.drawable.iv_select);
				sex = "女";
			}
		});
		line_sex_nan1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				iv_nan1.setImageResource(R.drawable.iv_select);
				iv_nv1.setImageResource(R.drawable.iv_diselect);
				isjz = "是";
			}
		});
		line_sex_nv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				iv_nan1.setImageResource(R.drawable.iv_diselect);
				iv_nv1.setImageResource(R.drawable.iv_select);
				isjz = "否";
			}
		});

		tv_submit.setOnClickListener(new OnClickListener() {// 提交修改

					@Override
					public void onClick(View arg0) {
						// Checks the age first, then the area; an empty tv_areas means the startup
						// lookup did not finish and no area was picked.
						if (tv_age.getText().toString().equals("请选择年龄")) {
							Toast.makeText(Ziliao.this, "请选择年龄",
									Toast.LENGTH_LONG).show();
						} else if (tv_areas.getText().toString().equals("")) {
							Toast.makeText(Ziliao.this, "请选择地区",
									Toast.LENGTH_LONG).show();
						} else {
							if (et_name.getVisibility() == View.VISIBLE) {
								theName = et_name.getText().toString();
							} else {
								SharedPreferences sp = getSharedPreferences(
										"user", MODE_PRIVATE);
								theName = sp.getString("uname", "");
							}
							// With a picture, the upload is started through the handler; without
							// one, only the text fields are sent by initData.
							if (picPath != null) {
								handler.sendEmptyMessage(TO_UPLOAD_FILE);
							} else {
								initData();
							}
						}

					}
				});

		icon_self.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new popup is created on each tap, and its buttons go to itemsOnClick.
				menuWindow = new SelectPicPopupWindow(Ziliao.this, itemsOnClick);
				menuWindow.showAtLocation((View) findViewById(R.id.icon_self),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});

	}

	/**
	 * Requests the top-level areas (parent_id 0), finds the entry whose id equals the given
	 * province id, keeps its title in area1 and passes the same id to initDataArea2 as the next
	 * parent. If no entry matches, the chain stops and tv_areas stays empty. A status other than
	 * "1", or a network error, shows 暂无信息.
	 */
	public void initDataArea1(String id) {
		getSharedPreferences("user", MODE_PRIVATE);

		// Each level shows the shared progress dialog and dismisses it in both the success and
		// error callbacks.
		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();

		params.put("parent_id", "0");

		String ad_url = "http://clinic.example/api/xy_area.php";

		executeRequest(new StringRequest(ad_url, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						progressDialog.dismiss();
						Log.e("listmap的……", arg0);
						if (Utils.parseJsonStr(arg0).get("status").toString()
								.equals("1")) {// 如果状态为1

							List<Map<String, Object>> listmap = null;

							if (Utils.parseJsonStr(arg0).containsKey("result")) {
								listmap = (List<Map<String, Object>>) Utils
										.parseJsonStr(arg0).get("result");
								// Every matching entry triggers the next level, so the next
								// request is sent once per match.
								for (int i = 0; i < listmap.size(); i++) {
									if (listmap.get(i).get("id").toString()
											.equals(id)) {
										area1 = listmap.get(i).get("title")
												.toString();
										Log.e("area1是多少&&&", area1);
										initDataArea2(id);
									}
								}
							}

						} else {
							Toast.makeText(Ziliao.this, "暂无信息",
									Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(Ziliao.this, "暂无信息", Toast.LENGTH_LONG)
								.show();
						progressDialog.dismiss();
					}
				}));
	}

	/**
	 * Lists the children of the given province id and matches them against the stored s_city, not
	 * against the argument; the match fills area2 and continues with s_city as the parent for
	 * initDataArea3.
	 */
	public void initDataArea2(String id) {
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);

		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();

		params.put("parent_id", id);

		String ad_url = "http://clinic.example/api/xy_area.php";

		executeRequest(new StringRequest(ad_url, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						progressDialog.dismiss();

						Log.e("listmap的……", arg0);
						if (Utils.parseJsonStr(arg0).get("status").toString()
								.equals("1")) {// 如果状态为1

							List<Map<String, Object>> listmap = null;

							if (Utils.parseJsonStr(arg0).containsKey("result")) {
								listmap = (List<Map<String, Object>>) Utils
										.parseJsonStr(arg0).get("result");
								for (int i = 0; i < listmap.size(); i++) {
									if (listmap.get(i).get("id").toString()
											.equals(sp.getString("s_city", ""))) {
										area2 = listmap.get(i).get("title")
												.toString();
										initDataArea3(sp
												.getString("s_city", ""));
									}
								}
							}

						} else {
							Toast.makeText(Ziliao.this, "暂无信息",
									Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(Ziliao.this, "暂无信息", Toast.LENGTH_LONG)
								.show();
						progressDialog.dismiss();
					}
				}));
	}

	/**
	 * Lists the children of the stored city and matches them against the stored s_county; this
	 * last level is the only one that writes to the view.
	 */
	public void initDataArea3(String id) {
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);

		progressDialog.show();
		Map<String, String> params = new HashMap<String, String>();

		params.put("parent_id", id);

		String ad_url = "http://clinic.example/api/xy_area.php";

		executeRequest(new StringRequest(ad_url, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						progressDialog.dismiss();
						Log.e("listmap的……", arg0);
						if (Utils.parseJsonStr(arg0).get("status").toString()
								.equals("1")) {// 如果状态为1

							List<Map<String, Object>> listmap = null;

							if (Utils.parseJsonStr(arg0).containsKey("result")) {
								listmap = (List<Map<String, Object>>) Utils
										.parseJsonStr(arg0).get("result");
								for (int i = 0; i < listmap.size(); i++) {
									if (listmap.get(i).get("id").toString()
											.equals(sp.getString("s_county", ""))) {
										area3 = listmap.get(i).get("title")
												.toString();
										// Joins the three titles with commas, e.g. A, B and C
										// become "A,B,C", the same format the Area1 result
										// produces.
										tv_areas.setText(area1 + "," + area2 + ","
												+ area3);
									}
								}
							}

						} else {
							Toast.makeText(Ziliao.this, "暂无信息",
									Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(Ziliao.this, "暂无信息", Toast.LENGTH_LONG)
								.show();
						progressDialog.dismiss();
					}
				}));
	}

	/**
	 * Converts density-independent pixels to whole pixels, truncating; e.g. 70dp at density 3
	 * gives 210.
	 */
	public static int dp2px(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	@Override
	protected void executeRequest(Request request) {
		RequestManager.addRequest(request, this);

	}

	/**
	 * Decodes a bitmap straight from a file path; an IOException, including a missing file, is
	 * printed and null is returned.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	/** 为弹出窗口实现监听类 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		// Dismisses the popup first. The camera branch inserts an empty MediaStore image row and
		// passes its uri as EXTRA_OUTPUT, so the result is read from photoUri (request 0); the
		// gallery branch uses request 1 and takes the uri from the returned intent.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			// 拍照
			case R.id.item_popupwindows_camera:
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {// 判断内存卡是否存在
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					ContentValues values = new ContentValues();
					photoUri = getContentResolver()
							.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									values);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					startActivityForResult(intent, 0);
				} else {
					Toast.makeText(Ziliao.this, "内存卡不存在", Toast.LENGTH_LONG).show();
				}
				break;
			// 选择相片
			case R.id.item_popupwindows_Photo:
				Intent intent2 = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent2, 1); // 采用隐式意图跳转到相册

				break;
			default:
				break;
			}

		}
	};

	/**
	 * Registered on the age wheel; both callbacks are empty, because the value is read only when
	 * 确定 is pressed.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelViewNew wheel) {

		}

		public void onScrollingFinished(WheelViewNew wheel) {

		}
	};

	/**
	 * Shows an AlertDialog containing a new non-cyclic WheelViewNew that shows seven rows of the
	 * given strings; 确定 copies the selected string into tv_age and 取消 only closes the dialog.
	 */
	private void showSelectDialog(Context context, String title,
			final String[] left) {
		/* 建构一个Builder物件 */
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(title);

		/* 建构要显示的表单内容 */
		LinearLayout llContent = new LinearLayout(context);
		llContent.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		params.gravity = Gravity.CENTER;

		// Kept in a field so the positive button can read the current item; each call replaces the
		// previous wheel.
		year = new WheelViewNew(this);

		/* 创建一个装只显示数字的Adapter */
		year.setViewAdapter(new ArrayWheelAdapter<String>(this, left));
		year.setCyclic(false);
		year.addScrollingListener(scrollListener);
		year.setVisibleItems(7);

		llContent.addView(year, params);

		/* 指定Dialog按下确认钮后要执行的动作 */
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The wheel index maps straight into the array, so for the age list index
						// 30 gives "30".
						tv_age.setText(left[year.getCurrentItem()]);
					}
				});

		/* 指定Dialog按下取消钮后要执行的动作。 */
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		/* 将表单内容加入Dialog内 */
		dialog.setView(llContent);
		/* Dialog显示 */
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code: RESULT_OK is the picture result from either source, and
		// Area1.RESULT_AREA is the area pick.
		switch (resultCode) {
		case RESULT_OK:
			// Only the gallery result (request 1) carries the uri in data; for the camera,
			// photoUri was set before launch.
			if (requestCode == 1) {
				if (data == null) {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				}
				photoUri = data.getData();
				if (photoUri == null) {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				}
			}
			String[] pojo = { MediaStore.Images.Media.DATA };
			// Looks up the DATA column of the image uri to get a file-system path for decoding and
			// naming.
			Cursor cursor = managedQuery(photoUri, pojo, null, null, null);
			if (cursor != null) {
				int columnIndex = cursor
						.getColumnIndexOrThrow(pojo[0]); // 获得用户选择的图片的索引值
				cursor.moveToFirst(); // 将光标移至开头 ，这个很重要，不小心很容易引起越界
				picPath = cursor.getString(columnIndex); // 最后根据索引值获取图片路径
				// 4.0以上的版本会自动关闭 (4.0--14;; 4.0.3--15)
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					cursor.close();
				}
			}
			if (picPath == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
			}
			// Takes the text after the last slash, e.g. ".../DCIM/a.jpg" gives "a.jpg".
			str_picname = picPath.split("/")[picPath.split("/").length - 1];
			Log.e("imagePath是多少……", "imagePath = "+ picPath);
			Log.e("str_picname是多少……", "str_picname = "+ str_picname);
			// 这是原图
			icon_self.setImageBitmap(getimage(picPath));// 显示到imagevie上面
			// 下面是上传图片
			SaveBitmap(getimage(picPath), str_picname);// 先保存到本地，
			// Matches the folder SaveBitmap writes to, and contains "mnt/sdcard", which onCreate
			// checks for when showing a stored headpic.
			picmaibo = "mnt/sdcard/picture/" + str_picname;
			break;
		// Shows the three titles joined by commas and keeps the ids for the next submit.
		case Area1.RESULT_AREA:
			str_area1 = data.getExtras().getString("title1");
			str_area2 = data.getExtras().getString("title2");
			str_area3 = data.getExtras().getString("title3");
			str_id1 = data.getExtras().getString("id1");
			str_id2 = data.getExtras().getString("id2");
			str_id3 = data.getExtras().getString("id3");
			tv_areas.setText(data.getExtras().getString("title1") + ","
					+ data.getExtras().getString("title2") + ","
					+ data.getExtras().getString("title3"));
			break;
		}
		
	}

	/**
	 * Decodes in two passes: the first reads only the dimensions, the second decodes with a sample
	 * size based on an 800x480 target. Example: 3264x2448 is wider than it is tall and wider than
	 * 480, so be is (int)(3264 / 480) = 6. A square image matches neither branch and keeps be at
	 * 1. The result is then JPEG-compressed by compressImage.
	 */
	private Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 现在主流手机比较多是800*480分辨率，所以高和宽我们设置为800*480
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		if (w > h && w > ww) {// 如果宽大于高，则根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高大于宽，则根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		// 压缩好比例大小后再进行质量压缩
		return compressImage(bitmap);
	}

	/**
	 * Re-encodes as JPEG starting at quality 100 and lowers the quality by 10 while the bytes
	 * exceed 100 KB by integer division (103424 bytes or more loops). Example: 180 KB at 100 and
	 * 120 KB at 90 stop at 80 if that gives 95 KB. The final bytes are decoded into the returned
	 * bitmap.
	 */
	private Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
	}

	/**
	 * Creates the "mnt/sdcard/picture/" folder if needed and writes bmp there as a JPEG at quality
	 * 100 under the given name. The path is built before the write, so it is returned even when
	 * the write fails and the exception is only printed.
	 */
	public static String SaveBitmap(Bitmap bmp, String name) {
		File file = new File("mnt/sdcard/picture/");
		String path = null;
		if (!file.exists()) {
			file.mkdirs();// 创建文件夹
		}

		try {
			path = file.getPath() + "/" + name;
			FileOutputStream fileOutputStream = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
			System.out.println("saveBmp is here");
			Log.e("保存成功是多少……", "保存成功");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Created in the activity, so upload callbacks that post here have their work done on the
	 * activity's thread. Only TO_UPLOAD_FILE and UPLOAD_FILE_DONE do anything; the progress codes
	 * are received and ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				toUploadFile();
				break;
			case 0:

				break;
			case UPLOAD_INIT_PROCESS:

				break;
			case UPLOAD_IN_PROCESS:

				break;
			case UPLOAD_FILE_DONE: // 可以使用在上传结束后 进行一些后续操作,例如提示上传成功,跳转等.

				String result = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj
						+ "\n耗时：" + UploadUtil.getRequestTime() + "秒";
				Log.e("结果是什么………", result);
				// On the success code, saves every form field, including headpic = picmaibo,
				// returns result 305 to the caller and closes; otherwise shows the server message
				// and stays open.
				if (msg.arg1 == UploadUtil.UPLOAD_SUCCESS_CODE) {
					Toast.makeText(Ziliao.this, "上传成功", Toast.LENGTH_SHORT).show();
					SharedPreferences sp = getSharedPreferences("user",
							MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("uname", theName);
					edit.putString("age", tv_age.getText().toString());
					edit.putString("sex", sex);
					edit.putString("s_province", str_id1);
					edit.putString("s_city", str_id2);
					edit.putString("s_county", str_id3);
					edit.putString("headpic", picmaibo);
					edit.putString("bz", et_bz.getText().toString());
					edit.putString("isjz", isjz);
					edit.commit();
					self_username.setText(sp.getString("uname", ""));
					et_name.setText(sp.getString("uname", ""));
					Intent intent = new Intent();
					setResult(305, intent);
					finish();
				} else {
					Toast.makeText(Ziliao.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}

	/**
	 * Registers this activity as the upload listener, builds the same fields as initData and
	 * uploads the file at picmaibo under the "photos" key; the result comes back through
	 * onUploadDone.
	 */
	private void toUploadFile() {
		progressDialog.setMessage("正在上传文件...");
		progressDialog.show();
		String fileKey = "photos";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);

		Map<String, String> params = new HashMap<String, String>();

		params.put("action", "edit");
		params.put("username", sp.getString("username", ""));
		params.put("uname", theName);
		params.put("age", tv_age.getText().toString());
		params.put("sex", sex);
		params.put("is_autohostpostion", isjz);
		params.put("binzheng", et_bz.getText().toString());
		params.put("password", sp.getString("pwd", ""));
		// Ids are null when no area was picked in this session; the stored ones are sent instead,
		// and after success they are written back unchanged.
		if (str_id1 == null) {
			str_id1 = sp.getString("s_province", "");
		}
		if (str_id2 == null) {
			str_id2 = sp.getString("s_city", "");
		}
		if (str_id3 == null) {
			str_id3 = sp.getString("s_county", "");
		}
		params.put("s_province", str_id1);
		params.put("s_city", str_id2);
		params.put("s_county", str_id3);

		uploadUtil.uploadFile(picmaibo, fileKey, requestURL, params);
	}

	/**
	 * Sends the profile fields without a picture. On status "1" it shows the server msg, writes
	 * the fields (not headpic) to the preferences and finishes without setting a result. On any
	 * other status it shows msg and stays open; a network error shows 提交失败.
	 */
	public void initData() {

		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);

		progressDialog.setMessage("正在修改...");
		progressDialog.show();

		Map<String, String> params = new HashMap<String, String>();

		params.put("action", "edit");
		params.put("username", sp.getString("username", ""));
		params.put("uname", theName);
		params.put("age", tv_age.getText().toString());
		params.put("sex", sex);
		params.put("is_autohostpostion", isjz);
		params.put("binzheng", et_bz.getText().toString());
		params.put("password", sp.getString("pwd", ""));
		// Same fallback as in toUploadFile, so the stored area is resent when the user did not
		// change it.
		if (str_id1 == null) {
			str_id1 = sp.getString("s_province", "");
		}
		if (str_id2 == null) {
			str_id2 = sp.getString("s_city", "");
		}
		if (str_id3 == null) {
			str_id3 = sp.getString("s_county", "");
		}
		params.put("s_province", str_id1);
		params.put("s_city", str_id2);
		params.put("s_county", str_id3);

		String ad_url = "http://clinic.example/api/xy_member.php";

		executeRequest(new StringRequest(ad_url, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						progressDialog.dismiss();
						Log.e("listmap的……", arg0);
						if (Utils.parseJsonStr(arg0).get("status").toString()
								.equals("1")) {// 如果状态为1

							Toast.makeText(
									Ziliao.this,
									Utils.parseJsonStr(arg0).get("msg")
											.toString(), Toast.LENGTH_LONG)
									.show();

							SharedPreferences sp = getSharedPreferences("user",
									MODE_PRIVATE);
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("uname", theName);
							edit.putString("age", tv_age.getText().toString());
							edit.putString("sex", sex);
							edit.putString("bz", et_bz.getText().toString());
							edit.putString("isjz", isjz);
							edit.putString("s_province", str_id1);
							edit.putString("s_city", str_id2);
							edit.putString("s_county", str_id3);
							edit.commit();
							self_username.setText(sp.getString("uname", ""));
							et_name.setText(sp.getString("uname", ""));
							finish();
						} else {
							Toast.makeText(
									Ziliao.this,
									Utils.parseJsonStr(arg0).get("msg")
											.toString(), Toast.LENGTH_LONG)
									.show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						progressDialog.dismiss();
						Toast.makeText(Ziliao.this, "提交失败", Toast.LENGTH_LONG)
								.show();
					}
				}));
	}

}
