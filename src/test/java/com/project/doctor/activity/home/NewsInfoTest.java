/*
 * Exercises the article detail screen with one fixed article and exports that article's intent for
 * other tests. FIELDS and ARTICLE are parallel arrays, so index i pairs a key with its value both
 * when building the intent and when reading back the favourites table.
 */
package com.project.doctor.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.doctor.util.db.DBManager;
import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NewsInfoTest extends AppTestBase {
	static final String[] FIELDS = { "id", "title", "text", "pic", "click", "dtime", "url" };
	static final String[] ARTICLE = { "3", "养生文章3", "养生文章3的正文。", "http://img.backend.example/pic/article3.png",
			"30", "2024-01-03 08:00", "http://backend.example/article/3.html" };

	/** The intent a list row sends for article 3. */
	public static Intent article() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsInfoActivity.class);
		for (int i = 0; i < FIELDS.length; i++) {
			intent.putExtra(FIELDS[i], ARTICLE[i]);
		}
		return intent;
	}

	private static String text(NewsInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheArticleAndTheFavouriteButtonStoresItsSevenExtras() {
		NewsInfoActivity a = start(NewsInfoActivity.class, article());
		// The click count is shown with a reading prefix before the number.
		assertEquals("养生文章3|2024-01-03 08:00|阅读 30|养生文章3的正文。", text(a, R.id.tv_news_title) + "|"
				+ text(a, R.id.tv_news_date) + "|" + text(a, R.id.tv_news_click) + "|" + text(a, R.id.tv_news_text));
		// The web view is expected to load the article url, the seventh value.
		assertEquals(ARTICLE[6], shadowOf((WebView) a.findViewById(R.id.wv_news)).getLastLoadedUrl());
		ImageView pic = a.findViewById(R.id.iv_news_pic);
		await(() -> ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 64); // the served picture, not the logo

		click(a, R.id.bt_collect);
		awaitToast("收藏成功");
		// The query lists the columns in FIELDS order, so column i of the cursor lines up with
		// ARTICLE[i].
		Cursor c = DBManager.getDBconnection(a).query("collect", FIELDS, null, null, null, null, null);
		// Exactly one stored row shows a single click adds one favourite.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		for (int i = 0; i < FIELDS.length; i++) {
			assertEquals(ARTICLE[i], c.getString(i));
		}
		c.close();
	}
}
