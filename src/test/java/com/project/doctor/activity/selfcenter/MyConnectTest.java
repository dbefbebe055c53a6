/*
 * Tests the favourites list, which reads the local collect table. collect stores the fixed article
 * by clicking the favourite button on a real article screen, and the tests check the listed row,
 * that opening it passes back all seven stored fields, the empty case, and that collecting twice
 * leaves one row across a reopened database.
 */
package com.project.doctor.activity.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.project.doctor.activity.home.NewsInfoActivity;
import com.project.doctor.activity.home.NewsInfoTest;
import com.project.doctor.util.db.DBManager;
import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MyConnectTest extends AppTestBase {

	private static void collect() {
		ActivityController<NewsInfoActivity> news = Robolectric.buildActivity(NewsInfoActivity.class,
				NewsInfoTest.article()).setup();
		click(news.get(), R.id.bt_collect);
		// Taking the screen through pause, stop and destroy ends it as the system would before the
		// next test step.
		news.pause().stop().destroy();
	}

	@Test
	public void favouritesListWhatWasStoredAndOpenIt() {
		collect();
		ListView lv = start(MyConnect.class).findViewById(R.id.anslistview);
		// The favourites load synchronously, so the count is checked without waiting.
		assertEquals(2, lv.getCount()); // one row and the footer
		TextView title = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_jf_title);
		assertEquals("养生文章3", title.getText().toString());

		shadowOf(lv).performItemClick(0);
		Intent opened = awaitStarted(NewsInfoActivity.class);
		Intent stored = NewsInfoTest.article();
		// These keys match NewsInfoTest.FIELDS, so each extra must equal what was stored.
		for (String key : new String[] { "id", "title", "text", "pic", "click", "dtime", "url" }) {
			assertEquals(key, stored.getStringExtra(key), opened.getStringExtra(key));
		}
	}

	@Test
	public void noneStoredSaysSoAndAFavouriteSurvivesARestartOnce() {
		ListView empty = start(MyConnect.class).findViewById(R.id.anslistview);
		awaitToast("暂无信息");
		assertTrue(empty.getCount() <= 1); // at most the footer

		// Two collections of the same article must still list one row after the connection is
		// closed and the list is reopened.
		collect();
		collect();
		DBManager.getDBconnection(RuntimeEnvironment.getApplication()).close();
		ListView lv = start(MyConnect.class).findViewById(R.id.anslistview);
		assertEquals(2, lv.getCount());
	}
}
