/*
 * Drives the doctor detail screen through the shared test base: open starts it with a doctor id
 * and returns once the profile has loaded, and each test then works against the in-memory backend
 * tables. The tests cover the profile fields and the paged answers tab, the four rating buttons
 * and how they move the doctor's star, the ask button, and the login gate in front of both rating
 * and asking.
 */
package com.project.doctor.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.project.doctor.activity.selfcenter.UploadImageActivity;
import com.project.doctor.view.LoadListView;
import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

public class DoctorInfoTest extends AppTestBase {

	/**
	 * Waiting for a non-empty name means the profile request has finished, so callers can read
	 * every profile field without waiting again.
	 */
	private DoctorInfoActivity open(String id) {
		DoctorInfoActivity activity = start(DoctorInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DoctorInfoActivity.class).putExtra("id", id));
		TextView name = activity.findViewById(R.id.doctor_name);
		await(() -> name.getText().length() > 0);
		return activity;
	}

	@Test
	public void showsTheDoctorAndPagesItsAnswers() {
		// Ten answers by doctor 101 are added so the answers need a second page: the first load
		// shows 10 rows, and after the scroll the expected total of 12 counts two answers the
		// backend already held for this doctor.
		for (int i = 0; i < 10; i++) {
			backend.table("answer").add(Map.of("id", "" + (10 + i), "tid", "3", "mid", "101",
					"content", "回答" + i, "dtime", "2023-01-01 00:0" + i));
		}
		DoctorInfoActivity activity = open("101");
		assertEquals("王医生", ((TextView) activity.findViewById(R.id.doctor_name)).getText().toString());
		assertEquals("广州市第一人民医院", ((TextView) activity.findViewById(R.id.doctor_hoss)).getText().toString());
		assertEquals("心血管内科", ((TextView) activity.findViewById(R.id.doctor_kemu)).getText().toString());

		// Switching to the answers tab shows the answer list and hides the info block.
		click(activity, R.id.doc_check2);
		LoadListView answers = activity.findViewById(R.id.anslistview);
		assertTrue(shown(answers));
		assertFalse(shown(activity.findViewById(R.id.line_infp)));
		await(() -> DoctorListTest.rows(answers) == 10);
		assertEquals("注意休息，必要时做头颅CT。", DoctorListTest.column(answers, "an_content").get(1));
		scrollToEnd(answers);
		await(() -> DoctorListTest.rows(answers) == 12);
		// The expectation places 回答0, whose time is the earliest of those added, in the last row.
		assertEquals("回答0", DoctorListTest.column(answers, "an_content").get(11));
	}

	@Test
	public void theFourRatingsSendFiveToTwoAndMoveTheStar() {
		logIn("1");
		DoctorInfoActivity activity = open("101");
		List<Map<String, Object>> ratings = backend.table("rating");
		int[] buttons = { R.id.item1_comment, R.id.item2_comment, R.id.item3_comment, R.id.item4_comment };
		for (int i = 0; i < 4; i++) {
			click(activity, R.id.iv_zan);
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(buttons[i]).performClick();
			// A fresh local is needed because the lambda may only capture an effectively final
			// variable, and i changes on each pass.
			int n = i + 1;
			await(() -> ratings.size() == n && !dialog.isShowing());
			Map<String, Object> r = ratings.get(i);
			// Buttons 1 to 4 send the values 5, 4, 3 and 2 from user 1 to doctor 101; the star is
			// checked after the first rating and again after the last.
			assertEquals("1 101 " + (5 - i), r.get("mid") + " " + r.get("toid") + " " + r.get("commenval"));
			if (i == 0) {
				awaitToast("评价成功");
				assertEquals("4", member("101").get("star"));
			}
		}
		assertEquals("3", member("101").get("star"));
	}

	@Test
	public void askingOpensTheAskScreenForThisDoctor() {
		logIn("1");
		click(open("102"), R.id.iv_tiwen);
		assertEquals("102", awaitStarted(UploadImageActivity.class).getStringExtra("id"));
	}

	@Test
	public void ratingAndAskingNeedALogin() {
		DoctorInfoActivity activity = open("101");
		click(activity, R.id.iv_zan);
		awaitToast("请先登陆");
		awaitStarted(LoginActivity.class);
		click(activity, R.id.iv_tiwen);
		awaitStarted(LoginActivity.class);
		// Neither blocked action may leave a row in the rating table.
		assertTrue(backend.table("rating").isEmpty());
	}
}
