/*
 * Walks the three-level area picker from the profile screen and back. pick waits for a level to
 * load, then clicks a named row; extras flattens the result into title:id pairs for levels 1 to 3,
 * and the profile screen must show the chosen names joined by commas once it receives the result.
 */
package com.project.doctor.activity.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

public class Area1Test extends AppTestBase {

	/** Waits for a list whose first row is first, then picks the row titled title. */
	private static void pick(Area1 a, String first, String title) {
		ListView lv = a.findViewById(R.id.lv_area);
		// Waiting for the expected first title tells the new level apart from the previous one
		// still on screen, so the click cannot land on a stale list.
		await(() -> lv.getAdapter() != null && first.equals(title(lv, 0)));
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (title.equals(title(lv, i))) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				return;
			}
		}
		// The error names the missing title, which makes a failed pick readable.
		throw new AssertionError(title);
	}

	private static Object title(ListView lv, int i) {
		return ((Map<?, ?>) lv.getAdapter().getItem(i)).get("title");
	}

	private static String extras(Intent data) {
		StringBuilder s = new StringBuilder();
		for (int i = 1; i <= 3; i++) {
			s.append(data.getStringExtra("title" + i)).append(':').append(data.getStringExtra("id" + i)).append(' ');
		}
		// With empty strings for levels 2 and 3 the output is 海南省:3 : : after the trailing space
		// is trimmed.
		return s.toString().trim();
	}

	@Test
	public void pickedProvinceCityCountyShowInProfile() {
		logIn("1");
		Ziliao z = start(Ziliao.class);
		TextView areas = z.findViewById(R.id.tv_areas);
		await(() -> areas.getText().toString().equals("广东省,广州市,天河区"));
		click(z, R.id.line_areas);
		Intent request = awaitStarted(Area1.class);

		Area1 a = start(Area1.class, request);
		// Each pick names the first row of the level it waits for; choosing the province loads its
		// cities, and choosing the city loads its districts.
		pick(a, "广东省", "浙江省");
		pick(a, "杭州市", "杭州市");
		pick(a, "西湖区", "上城区");
		assertTrue(a.isFinishing());
		assertEquals(Area1.RESULT_AREA, shadowOf(a).getResultCode());
		Intent data = shadowOf(a).getResultIntent();
		assertEquals("浙江省:2 杭州市:21 上城区:212", extras(data));
		// Passing the result back by hand stands for the system delivering it to the profile
		// screen.
		shadowOf(z).receiveResult(request, Area1.RESULT_AREA, data);
		assertEquals("浙江省,杭州市,上城区", areas.getText().toString());
	}

	@Test
	public void provinceWithNothingBelowEndsThereWithEmptyLevels() {
		Map<String, Object> hainan = new LinkedHashMap<>();
		hainan.put("id", "3");
		hainan.put("parent_id", "0");
		hainan.put("title", "海南省");
		backend.table("area").add(hainan);
		Area1 a = start(Area1.class);
		// A province with no children must finish at the first level and return empty strings for
		// the lower levels rather than nulls.
		pick(a, "广东省", "海南省");
		await(a::isFinishing);
		assertEquals(Area1.RESULT_AREA, shadowOf(a).getResultCode());
		assertEquals("海南省:3 : :", extras(shadowOf(a).getResultIntent()));
	}
}
