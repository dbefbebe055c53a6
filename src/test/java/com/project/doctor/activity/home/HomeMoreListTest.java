/*
 * Checks the latest-topics list of questions: that it shows the questions whose toid is 0 newest
 * first, opens a question by its id, and keeps paging after a failed load. value reads one field
 * of a row's item map as text.
 */
package com.project.doctor.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.project.doctor.activity.selfcenter.QuesList;
import com.project.doctor.view.LoadListView;
import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

public class HomeMoreListTest extends AppTestBase {

	static String value(LoadListView lv, int i, String key) {
		// Positions count list items directly; the footer sits after the last item.
		return String.valueOf(((Map<?, ?>) lv.getItemAtPosition(i)).get(key));
	}

	@Test
	public void latestTopicsOpenAQuestion() {
		HomeMoreList more = start(HomeMoreList.class);
		LoadListView lv = more.findViewById(R.id.anslistview);
		await(() -> lv.getCount() == 4); // toid 0: questions 4, 2, 1 and the footer
		assertEquals("4", value(lv, 0, "id"));
		assertEquals("1", value(lv, 2, "id"));
		// Position 1 is question 2, so the question screen must get id 2.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertEquals("2", awaitStarted(QuesList.class).getStringExtra("id"));
	}

	@Test
	public void scrollingToTheEndAppendsTheNextPageEvenAfterAFailure() {
		// Nine older questions join the three already listed, twelve in all, so the first page of
		// ten plus the footer gives a count of 11.
		for (int i = 0; i < 9; i++) {
			Map<String, Object> q = new LinkedHashMap<>();
			q.put("id", String.valueOf(10 + i));
			q.put("mid", "1");
			q.put("toid", "0");
			q.put("title", "旧问题" + i);
			q.put("content", "内容" + i);
			q.put("dtime", "2023-01-0" + (i + 1) + " 08:00");
			q.put("photos", "");
			q.put("ansum", "0");
			backend.table("question").add(q);
		}
		HomeMoreList more = start(HomeMoreList.class);
		LoadListView lv = more.findViewById(R.id.anslistview);
		// The failed load must not mark the list as finished or stuck; the next scroll has to
		// request the same page again.
		await(() -> lv.getCount() == 11);
		offline(() -> { // a failed load is asked for again on the next scroll
			scrollToEnd(lv);
			awaitToast("暂无信息");
		});
		scrollToEnd(lv);
		// The load row is visible while the page is in flight and hidden once the count reaches
		// 13, that is 12 questions and the footer.
		assertTrue(shown(lv.findViewById(R.id.load_layout)));
		await(() -> lv.getCount() == 13);
		assertFalse(shown(lv.findViewById(R.id.load_layout)));
		assertEquals("4", value(lv, 0, "id"));
		// Question 11 precedes 10 because 10 carries the oldest time of the added questions.
		assertEquals("11", value(lv, 10, "id"));
		assertEquals("10", value(lv, 11, "id"));
		lv.performItemClick(null, 11, 11);
		assertEquals("10", awaitStarted(QuesList.class).getStringExtra("id"));
	}
}
