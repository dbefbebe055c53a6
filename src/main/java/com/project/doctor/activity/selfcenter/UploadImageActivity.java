/*
 * Submitting branches on picPath. With no picture, the fields go as a Volley StringRequest in
 * initData. With a picture, they go as a multipart POST through UploadUtil, whose answer arrives
 * on another thread and reaches the main thread through handler. Both paths use questionParams,
 * read at submit time, and close the screen only on success. A picture comes from the camera
 * (request 0, written to a new MediaStore entry kept in photoUri) or the gallery (request 1).
 * onActivityResult turns either one into a file path and shows a scaled preview.
 */
package com.project.doctor.activity.selfcenter;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.project.doctor.util.UploadUtil;
import com.project.doctor.util.Utils;
import com.project.doctor.view.SelectPicPopupWindow;
import com.project.xiyuan.BaseActivity;
import com.project.xiyuan.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 我要提问: a title, a content and an optional picture, sent to xy_question.php action=add with
 * mid and toid (the extra id: "" for a general question, else the doctor asked).
 */
public class UploadImageActivity extends BaseActivity implements
		UploadUtil.OnUploadProcessListener {
	/**
	 * The message what code for a finished upload.
	 */
	private static final int UPLOAD_FILE_DONE = 2;

	TextView tv_title, tv_submit;
	ImageButton leftButton;
	EditText et_ques_title, et_ques_content;
	ImageView iv_addpic;
	Dialog progressDialog;
	SelectPicPopupWindow menuWindow;

	private Uri photoUri;
	private String picPath = null;
	/**
	 * Set once in onCreate from the extra id, and "" when that extra is missing.
	 */
	String toid = "";
	String requestURL = "http://app.example/api/xy_question.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_image);
		tv_title = (TextView) findViewById(R.id.tv_title);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		et_ques_title = (EditText) findViewById(R.id.et_ques_title);
		et_ques_content = (EditText) findViewById(R.id.et_ques_content);
		iv_addpic = (ImageView) findViewById(R.id.iv_addpic);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_title.setText("我要提问");
		String id = getIntent().getStringExtra("id");
		toid = id == null ? "" : id;
		progressDialog = Utils.createLoadingDialog(this, "正在提交……");

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_addpic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow = new SelectPicPopupWindow(UploadImageActivity.this,
						itemsOnClick);
				menuWindow.showAtLocation(iv_addpic, Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Title and content must be non-blank after trimming, checked in that order. Only
				// then does the presence of a picture choose the path.
				if (et_ques_title.getText().toString().trim().equals("")) {
					Toast.makeText(UploadImageActivity.this, "请输入标题",
							Toast.LENGTH_SHORT).show();
				} else if (et_ques_content.getText().toString().trim().equals("")) {
					Toast.makeText(UploadImageActivity.this, "请输入内容",
							Toast.LENGTH_SHORT).show();
				} else if (picPath == null) {
					initData();
				} else {
					toUploadFile();
				}
			}
		});
	}

	private Map<String, String> questionParams() {
		// mid is "" when it is not in the "user" preferences. Title and content are sent as typed,
		// without trimming.
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "add");
		params.put("mid", sp.getString("mid", ""));
		params.put("toid", toid);
		params.put("title", et_ques_title.getText().toString());
		params.put("content", et_ques_content.getText().toString());
		return params;
	}

	/** A question without a picture. */
	public void initData() {
		progressDialog.show();
		executeRequest(new StringRequest(requestURL, questionParams(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						progressDialog.dismiss();
						Log.e("listmap的……", arg0);
						Map<String, Object> map = Utils.parseJsonStr(arg0);
						// The server's msg is shown either way, and a missing msg gives an empty
						// toast. Only status "1" closes the screen, so a rejected question keeps
						// the typed text.
						String msg = map.get("msg") == null ? "" : map.get("msg").toString();
						Toast.makeText(UploadImageActivity.this, msg,
								Toast.LENGTH_LONG).show();
						if (map.get("status") != null
								&& map.get("status").toString().equals("1")) {
							finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						progressDialog.dismiss();
						Toast.makeText(UploadImageActivity.this, "提交失败",
								Toast.LENGTH_LONG).show();
					}
				}));
	}

	/** A question with its picture as part "photos"; the answer comes to onUploadDone. */
	private void toUploadFile() {
		progressDialog.show();
		// There is one shared UploadUtil. The listener is set before each upload because
		// uploadFile captures the listener that is current when it is called.
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);
		uploadUtil.uploadFile(picPath, "photos", requestURL, questionParams());
	}

	/**
	 * Bound to the main looper, so the toast and finish run on the UI thread whichever thread
	 * sends the message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPLOAD_FILE_DONE) {
				progressDialog.dismiss();
				Log.e("结果是什么………", "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj
						+ "\n耗时：" + UploadUtil.getRequestTime() + "秒");
				// Only UPLOAD_SUCCESS_CODE closes the screen. Other codes show UploadUtil's
				// message, such as the HTTP code or the exception text.
				if (msg.arg1 == UploadUtil.UPLOAD_SUCCESS_CODE) {
					Toast.makeText(UploadImageActivity.this, "提问成功",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(UploadImageActivity.this, String.valueOf(msg.obj),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/** Called on the upload's thread: handed to the main thread. */
	@Override
	public void onUploadDone(int responseCode, String message) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * Progress is not shown; the loading dialog covers the whole upload.
	 */
	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@Override
	public void initUpload(int fileSize) {
	}

	/** The popup's buttons: take a picture or pick one. */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.item_popupwindows_camera:
				// The camera needs mounted external storage. The picture is written to a new empty
				// MediaStore entry, and its uri is kept in photoUri because onActivityResult reads
				// the picture back from that uri.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					photoUri = getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new ContentValues());
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					// Request code 0 marks the camera and 1 the gallery, and onActivityResult
					// accepts only these two.
					startActivityForResult(intent, 0);
				} else {
					Toast.makeText(UploadImageActivity.this, "内存卡不存在",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.item_popupwindows_Photo:
				Intent intent2 = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent2, 1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or any other request code changes nothing, and picPath keeps any
		// earlier picture.
		if (resultCode != RESULT_OK || (requestCode != 0 && requestCode != 1)) {
			return;
		}
		// A gallery pick arrives as data's uri. For the camera, photoUri is already set from
		// launching it.
		if (requestCode == 1) {
			photoUri = data == null ? null : data.getData();
		}
		String path = null;
		if (photoUri != null) {
			// The MediaStore DATA column gives the file path that UploadUtil and getimage need.
			String[] pojo = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(photoUri, pojo, null,
					null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(pojo[0]));
				}
				cursor.close();
			}
		}
		// No uri, no row or no path leaves picPath as it was and shows an error.
		if (path == null) {
			Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
			return;
		}
		picPath = path;
		Log.e("imagePath是多少……", "imagePath = " + picPath);
		iv_addpic.setImageBitmap(getimage(picPath));
	}

	/** The picture scaled down to about 480x800 for showing. */
	private static Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// The first pass reads only the size into outWidth and outHeight, decoding no pixels.
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		// The sample size is the larger ratio, by integer division. A 2000x3000 picture gives
		// max(4, 3) = 4 and decodes at 500x750. A picture under 480 wide and 800 high gives 0,
		// raised to 1 for full size.
		int be = Math.max(newOpts.outWidth / 480, newOpts.outHeight / 800);
		newOpts.inSampleSize = be <= 0 ? 1 : be;
		newOpts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(srcPath, newOpts);
	}
}
