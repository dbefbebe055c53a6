/*
 * Every shown field comes from the launching Intent's string extras through extra(), which turns a
 * missing extra into "", so only the picture and the web page are fetched. The picture goes
 * through the shared ImageLoader with the logo as placeholder. The WebView loads only when a url
 * is given. The collect button writes the same seven extras as one row in the local database.
 */
package com.project.doctor.activity.home;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.doctor.util.ImageLoadOptions;
import com.project.doctor.util.db.DBManager;
import com.project.xiyuan.BaseActivity;
import com.project.xiyuan.R;

/**
 * 资讯详情: an article from the extras id, title, text, pic, click, dtime, url; 收藏 keeps those
 * seven in the local table collect (one row per article id).
 */
public class NewsInfoActivity extends BaseActivity {
	/**
	 * Used both as the extra names read and as the column names written, so each column gets the
	 * extra of the same name.
	 */
	static final String[] FIELDS = { "id", "title", "text", "pic", "click",
			"dtime", "url" };

	TextView tv_title, tv_news_title, tv_news_date, tv_news_click, tv_news_text;
	ImageButton leftButton;
	ImageView iv_news_pic;
	WebView wv_news;
	Button bt_collect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_info);
		tv_title = (TextView) findViewById(R.id.tv_title);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		tv_news_title = (TextView) findViewById(R.id.tv_news_title);
		tv_news_date = (TextView) findViewById(R.id.tv_news_date);
		tv_news_click = (TextView) findViewById(R.id.tv_news_click);
		tv_news_text = (TextView) findViewById(R.id.tv_news_text);
		iv_news_pic = (ImageView) findViewById(R.id.iv_news_pic);
		wv_news = (WebView) findViewById(R.id.wv_news);
		bt_collect = (Button) findViewById(R.id.bt_collect);
		tv_title.setText("资讯详情");
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_news_title.setText(extra("title"));
		tv_news_date.setText(extra("dtime"));
		tv_news_click.setText("阅读 " + extra("click"));
		tv_news_text.setText(extra("text"));
		ImageLoader.getInstance().displayImage(extra("pic"), iv_news_pic,
				ImageLoadOptions.getOptions2(R.drawable.logo));
		// A plain WebViewClient makes links open inside this WebView rather than in a browser.
		wv_news.setWebViewClient(new WebViewClient());
		// An empty or missing url leaves the WebView blank.
		if (!extra("url").equals("")) {
			wv_news.loadUrl(extra("url"));
		}

		bt_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentValues values = new ContentValues();
				for (String field : FIELDS) {
					values.put(field, extra(field));
				}
				SQLiteDatabase db = DBManager.getDBconnection(NewsInfoActivity.this);
				// With CONFLICT_REPLACE, a row that clashes on a unique column replaces the old
				// one and does not fail. The call returns the new row id, or -1 on error, and that
				// value chooses the toast.
				long row = db.insertWithOnConflict("collect", null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
				if (row != -1) {
					Toast.makeText(NewsInfoActivity.this, "收藏成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(NewsInfoActivity.this, "收藏失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** The extra name, or "" when it is missing. */
	private String extra(String name) {
		String value = getIntent().getStringExtra(name);
		return value == null ? "" : value;
	}
}
