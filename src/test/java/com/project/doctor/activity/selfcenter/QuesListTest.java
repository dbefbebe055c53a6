/*
 * Covers the question detail screen: the question header with its pictures, the answers list,
 * answering through the title-bar dialog, reloads, row reuse and paging. open starts the screen
 * with a question id and fixed title, content and date extras; answer is shared with the push
 * test.
 */
package com.project.doctor.activity.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.doctor.activity.home.LoginActivity;
import com.project.doctor.view.LoadListView;
import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

public class QuesListTest extends AppTestBase {

	static QuesList open(String id) {
		return start(QuesList.class, new Intent().putExtra("id", id).putExtra("title", "t")
				.putExtra("content", "c").putExtra("date", "d"));
	}

	/** Answers through the dialog of the title bar's right button. */
	public static void answer(android.app.Activity screen, String text) {
		// The button opens a dialog only for a logged-in user; callers log in first or expect the
		// login redirect instead.
		click(screen, R.id.rightButton);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_vvcontent)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void showsQuestionPicturesAndAnswersAndTakesAnAnswer() {
		logIn("102");
		QuesList ques = open("1");
		LoadListView lv = ques.findViewById(R.id.homelistview);
		LinearLayout pics = ques.vv.findViewById(R.id.ll_favourite2);
		// Count 4 is the question header, two answers and the footer; the picture row must also
		// hold both pictures.
		await(() -> pics.getChildCount() == 2 && lv.getCount() == 4); // header, 2 answers, footer
		assertEquals("经常头痛怎么办", ((TextView) ques.vv.findViewById(R.id.tv_quesinfo_title)).getText().toString());
		assertEquals("张三", ((TextView) ques.vv.findViewById(R.id.tv_quesinfo_name)).getText().toString());
		// Clicking a picture shows the popup, and clicking the picture inside it closes it.
		pics.getChildAt(1).performClick();
		assertTrue(ques.menuWindow.isShowing());
		ques.menuWindow.getContentView().findViewById(R.id.iv_pics).performClick();
		assertFalse(ques.menuWindow.isShowing());

		answer(ques, "多喝水");
		awaitToast("回答成功");
		// The new answer must appear first among the answers with the logged-in member's id.
		await(() -> lv.getCount() == 5);
		Map<?, ?> first = (Map<?, ?>) lv.getItemAtPosition(1);
		assertEquals("多喝水", first.get("an_content"));
		assertEquals("102", first.get("mid"));
	}

	@Test
	public void reloadsKeepOneHeaderAndRowsKeepNothingOfTheRowBefore() {
		QuesList ques = open("1");
		LoadListView lv = ques.findViewById(R.id.homelistview);
		await(() -> lv.getCount() == 4);
		// The view built for row 1 is reused for row 2 after row 2 loses its uname, so the name
		// must be cleared rather than kept.
		View row = lv.getAdapter().getView(1, null, lv);
		((Map<?, ?>) lv.getItemAtPosition(2)).remove("uname");
		lv.getAdapter().getView(2, row, lv);
		assertEquals("", ((TextView) row.findViewById(R.id.ht_thenames)).getText().toString());

		backend.table("answer").removeIf(a -> "1".equals(a.get("tid")));
		// Reloading after all answers are removed must show the empty toast and keep a single
		// header, leaving the question and the footer.
		ques.initData();
		awaitToast("暂无信息");
		assertEquals(1, lv.getHeaderViewsCount());
		assertEquals(2, lv.getCount()); // the question and the footer
	}

	@Test
	public void answeringNeedsALoginAndText() {
		QuesList ques = open("2");
		LoadListView lv = ques.findViewById(R.id.homelistview);
		// Question 2 has one answer, giving the header, that answer and the footer.
		await(() -> lv.getCount() == 3);
		click(ques, R.id.rightButton);
		awaitToast("请先登录");
		awaitStarted(LoginActivity.class);

		logIn("101");
		answer(ques, "");
		awaitToast("请输入内容");
		// The empty answer adds nothing, so the table keeps the four answers it held.
		assertEquals(4, backend.table("answer").size());
	}

	@Test
	public void scrollingToTheEndAppendsMoreAnswers() {
		// Ten answers are added to question 1, giving twelve with its two existing ones; their
		// times run hourly from 10 to 19.
		for (int i = 0; i < 10; i++) {
			Map<String, Object> a = new LinkedHashMap<>();
			a.put("id", String.valueOf(10 + i));
			a.put("tid", "1");
			a.put("mid", "103");
			a.put("content", "回答" + i);
			a.put("dtime", "2024-03-01 1" + i + ":05");
			backend.table("answer").add(a);
		}
		QuesList ques = open("1");
		LoadListView lv = ques.findViewById(R.id.homelistview);
		// the question (with its two pictures) and the first page of answers both shown
		await(() -> lv.getCount() == 12 && ((LinearLayout) ques.vv.findViewById(R.id.ll_favourite2)).getChildCount() == 2);
		scrollToEnd(lv);
		// The second page adds the two remaining answers, and position 12, the last answer row, is
		// expected to be 回答0, the earliest added.
		await(() -> lv.getCount() == 14);
		assertEquals("回答0", ((Map<?, ?>) lv.getItemAtPosition(12)).get("an_content"));
	}
}
