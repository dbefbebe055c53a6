/*
 * Exercises the doctor list screen and provides the rows and column helpers that the other tests
 * in this package reuse. The tests check paging and opening a doctor, that a reused row view is
 * fully reset, and that the area and department filters narrow the list, combine, and clear again.
 */
package com.project.doctor.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.project.doctor.view.LoadListView;
import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DoctorListTest extends AppTestBase {

	/** Rows shown by a list (its footers aside). */
	static int rows(ListView lv) {
		// A list with no adapter yet counts as empty, so callers can poll before the first load;
		// footers such as the load-more row are subtracted.
		return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getFooterViewsCount();
	}

	/** The values of key in the rows shown, in order. */
	@SuppressWarnings("unchecked")
	static List<String> column(ListView lv, String key) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows(lv); i++) {
			// String.valueOf turns a missing key into the text null rather than failing, and each
			// item is expected to be a map.
			out.add(String.valueOf(((Map<String, Object>) lv.getItemAtPosition(i)).get(key)));
		}
		return out;
	}

	@Test
	public void listPagesAndOpensADoctor() {
		DoctorListActivity activity = start(DoctorListActivity.class);
		LoadListView lv = activity.findViewById(R.id.homelistview);
		await(() -> rows(lv) == 10);
		// Asking the adapter for a fresh view of row 0 gives its bound text without depending on
		// on-screen layout.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("王医生 3", ((TextView) row.findViewById(R.id.doctor_name)).getText() + " "
				+ ((TextView) row.findViewById(R.id.doctor_rat)).getText());
		scrollToEnd(lv);
		await(() -> rows(lv) == 12);
		// Ids run from 101 in load order, so the twelfth row, index 11, is 112.
		assertEquals("112", column(lv, "id").get(11));

		// Row 1 is doctor 102, which the detail screen must receive as its id extra.
		shadowOf(lv).performItemClick(1);
		assertEquals("102", awaitStarted(DoctorInfoActivity.class).getStringExtra("id"));
	}

	@Test
	public void aRecycledRowKeepsNothingOfTheDoctorBefore() {
		DoctorListActivity activity = start(DoctorListActivity.class);
		LoadListView lv = activity.findViewById(R.id.homelistview);
		await(() -> rows(lv) == 10);
		View row = lv.getAdapter().getView(0, null, lv);
		ImageView pic = row.findViewById(R.id.doctor_pic);
		// Waiting until the real picture replaces the default makes the later reset to the default
		// observable.
		await(() -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.personal_center_pic);
		((Map<?, ?>) lv.getItemAtPosition(1)).keySet().retainAll(List.of("id")); // no picture, no text
		// Binding row 1 into the view that already shows row 0 is how a scrolled list reuses rows.
		lv.getAdapter().getView(1, row, lv);
		assertEquals(R.drawable.personal_center_pic, shadowOf(pic.getDrawable()).getCreatedFromResId());
		for (int id : new int[] { R.id.doctor_name, R.id.doctor_job, R.id.doctor_hospital, R.id.doctor_des, R.id.doctor_rat }) {
			assertEquals("", ((TextView) row.findViewById(id)).getText().toString());
		}
	}

	@Test
	public void areaAndDepartmentFiltersNarrowTheListAndAllClearsThem() {
		DoctorListActivity activity = start(DoctorListActivity.class);
		LoadListView lv = activity.findViewById(R.id.homelistview);
		ListView areas = activity.findViewById(R.id.lvGroupleft);
		ListView subs = activity.findViewById(R.id.lvGroupright2);
		CheckBox area = activity.findViewById(R.id.carwash_listindex_checkgroup);
		CheckBox dept = activity.findViewById(R.id.carwash_listindex_checkstar);
		// Both filter lists are expected to load two entries before any click.
		await(() -> rows(lv) == 10 && rows(areas) == 2 && rows(subs) == 2);
		assertEquals("广东省", ((TextView) areas.getAdapter().getView(0, null, areas)).getText().toString());
		assertEquals("心血管内科", ((TextView) subs.getAdapter().getView(0, null, subs)).getText().toString());

		area.performClick();
		assertTrue(shown(activity.findViewById(R.id.line_arealeft)));
		shadowOf(areas).performItemClick(0);
		// Picking the first area keeps the odd ids 101 to 111, six rows.
		await(() -> rows(lv) == 6);
		assertEquals(List.of("101", "103", "105", "107", "109", "111"), column(lv, "id"));
		assertEquals("广东省", area.getText().toString());

		dept.performClick();
		assertTrue(shown(activity.findViewById(R.id.line_arearight)));
		shadowOf(subs).performItemClick(0);
		// Adding the first department keeps only 101, 105 and 109 of those six; the label joins
		// the parent and child names with a comma.
		await(() -> rows(lv) == 3);
		assertEquals(List.of("101", "105", "109"), column(lv, "id"));
		assertEquals("内科,心血管内科", dept.getText().toString());

		dept.performClick();
		// Choosing the second parent group reloads the sub-list, so the wait checks its first name
		// before picking it.
		shadowOf((ListView) activity.findViewById(R.id.lvGroupright)).performItemClick(1);
		await(() -> "骨科".equals(column(subs, "name").get(0)));
		shadowOf(subs).performItemClick(0);
		// No doctor matches this pair, so the list empties and the empty toast appears.
		await(() -> rows(lv) == 0);
		awaitToast("暂无信息");
		assertEquals("外科,骨科", dept.getText().toString());

		dept.performClick();
		click(activity, R.id.docAll);
		// Clearing the department leaves the area filter in force (6 rows); clearing the area as
		// well restores the first full page of 10.
		await(() -> rows(lv) == 6);
		assertEquals("全部科室", dept.getText().toString());
		area.performClick();
		click(activity, R.id.groupAll);
		await(() -> rows(lv) == 10);
		assertEquals("全部地区", area.getText().toString());
	}
}
