/*
 * Drives the two article lists through shared helpers: open waits for the first page,
 * showsAndOpens checks the header, the banner, paging and the extras sent to NewsInfoActivity, and
 * the tab test checks that a category switch resets paging.
 */
package com.project.doctor.activity.home;

import static com.project.doctor.activity.home.DoctorListTest.column;
import static com.project.doctor.activity.home.DoctorListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.doctor.view.LoadListView;
import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Test;

/** Health knowledge (fid 392) and the activity centre (fid 449) share one layout and one way. */
public class ArticleListsTest extends AppTestBase {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T open(Class<T> type) {
		T a = start(type);
		LinearLayout tabs = a.findViewById(R.id.lla);
		LoadListView lv = a.findViewById(R.id.healistview);
		// Ready once all three tabs exist and the first page of ten rows is in.
		await(() -> tabs.getChildCount() == 3 && rows(lv) == 10);
		return a;
	}

	/** Title and tabs, the banner, the first page, the next page at the end, a row opening its article. */
	private static void showsAndOpens(Class<? extends Activity> type, String tabs, String firstRow, String lastExtras) {
		Activity a = open(type);
		LinearLayout lla = a.findViewById(R.id.lla);
		// The title is read from the decor view, which covers the whole window, then joined with
		// the three tab names by spaces.
		StringBuilder names = new StringBuilder(text(a.getWindow().getDecorView(), R.id.tv_title));
		for (int i = 0; i < 3; i++) {
			names.append(' ').append(text(lla.getChildAt(i), R.id.tv_caozuo));
		}
		assertEquals(tabs, names.toString());
		ViewGroup banner = a.findViewById(R.id.myviewpager);
		// In a TagViewPager, child 1 is the dot row with one dot per page, so this waits for a
		// two-page banner.
		await(() -> ((ViewGroup) banner.getChildAt(1)).getChildCount() == 2);

		LoadListView lv = a.findViewById(R.id.healistview);
		// Builds row 0 fresh from the adapter, with no view to reuse.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(firstRow, text(row, R.id.hea_tv_title) + " " + text(row, R.id.hea_tv_count));
		scrollToEnd(lv);
		// Scrolling to the end makes the LoadListView ask for more; the second page adds two rows,
		// so 10 + 2 = 12.
		await(() -> rows(lv) == 12);

		// Position 11 is the last row loaded, the second row of the second page.
		shadowOf(lv).performItemClick(11);
		Intent intent = awaitStarted(NewsInfoActivity.class);
		StringBuilder extras = new StringBuilder();
		for (String key : new String[] { "id", "title", "text", "pic", "click", "dtime", "url" }) {
			// Each extra is followed by '|', so the expected text ends with '|', and a missing
			// extra would show as "null|".
			extras.append(intent.getStringExtra(key)).append('|');
		}
		assertEquals(lastExtras, extras.toString());
	}

	@Test
	public void healthKnowledgeShowsTabsBannerAndPagedArticles() {
		showsAndOpens(HeathyListActivity.class, "健康知识 养生保健 疾病预防 饮食健康", "养生文章12 120",
				"1|养生文章1|养生文章1的正文。|http://img.backend.example/pic/article1.png|10|2024-01-01 08:00"
						+ "|http://backend.example/article/1.html|");
	}

	@Test
	public void homeNewsEntryOpensTheActivityCentre() {
		click(start(MainActivityHome.class), R.id.line_news);
		awaitStarted(ActiveCenterActivity.class);
		showsAndOpens(ActiveCenterActivity.class, "活动中心 义诊活动 健康讲座 社区服务", "义诊文章12 280",
				"17|义诊文章1|义诊文章1的正文。|http://img.backend.example/pic/article17.png|170|2024-01-01 08:00"
						+ "|http://backend.example/article/17.html|");
	}

	@Test
	public void aTabSwitchLoadsThatCategoryAndRestartsPaging() {
		for (Class<? extends Activity> type : java.util.List.of(HeathyListActivity.class, ActiveCenterActivity.class)) {
			Activity a = open(type);
			LinearLayout tabs = a.findViewById(R.id.lla);
			LoadListView lv = a.findViewById(R.id.healistview);
			scrollToEnd(lv);
			await(() -> rows(lv) == 12);

			tabs.getChildAt(2).performClick();
			await(() -> rows(lv) == 2);
			String second = column(lv, "title").get(1);
			assertTrue(second, second.equals("饮食文章1") || second.equals("社区文章1"));
			assertTrue(shown(tabs.getChildAt(2).findViewById(R.id.tv_view)));
			// The first tab, no longer selected, hides its marker with INVISIBLE, not GONE.
			assertEquals(View.INVISIBLE, tabs.getChildAt(0).findViewById(R.id.tv_view).getVisibility());

			tabs.getChildAt(0).performClick();
			// Back on the first tab, the list starts again from ten rows and pages to twelve once
			// more, which shows that paging restarted.
			await(() -> rows(lv) == 10);
			scrollToEnd(lv);
			await(() -> rows(lv) == 12);
		}
	}
}
