/*
 * Covers the home screen: the banner and its indicator dots, the most-answered question list, the
 * service phone dialog, and which entries open their screens directly and which first need a
 * login. focusedDot reports which dot currently shows the focused drawable.
 */
package com.project.doctor.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevo.widget.dialog.CustomDialog;
import com.project.doctor.activity.selfcenter.QuesList;
import com.project.doctor.activity.selfcenter.UploadImageActivity;
import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class HomeTest extends AppTestBase {

	private static int focusedDot(ViewGroup dots) {
		// Returns the first dot drawn from the focused resource, or -1 if none is, so a test can
		// tell no focus apart from focus on dot 0.
		for (int i = 0; i < dots.getChildCount(); i++) {
			ImageView dot = (ImageView) dots.getChildAt(i);
			if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.indicator_focused) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void bannerTurnsAndMostAnsweredQuestionOpens() {
		MainActivityHome home = start(MainActivityHome.class);
		ViewGroup pager = home.findViewById(R.id.myviewpager);
		// The pager view holds the pages in child 0 and the dot row in child 1.
		ViewGroup dots = (ViewGroup) pager.getChildAt(1);
		ListView list = home.findViewById(R.id.homelistview);
		// Three dots and three list rows mean both the banner and the question requests have
		// completed.
		await(() -> dots.getChildCount() == 3 && list.getCount() == 3);
		assertEquals(1, ((ViewGroup) pager.getChildAt(0)).getChildCount());
		assertEquals(0, focusedDot(dots));
		// Idling the main looper for two seconds lets the banner's timer advance it, moving the
		// focus from dot 0 to dot 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(1, focusedDot(dots));

		TextView first = list.getChildAt(0).findViewById(R.id.tv_jf_title);
		assertEquals("经常头痛怎么办", first.getText().toString());
		assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.tv_jf_ansum)).getText().toString());
		// The first row is question 1, which has two answers; the question screen gets both its id
		// and title.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = awaitStarted(QuesList.class);
		assertEquals("1", open.getStringExtra("id"));
		assertEquals("经常头痛怎么办", open.getStringExtra("title"));
	}

	@Test
	public void serviceDialogOpensDialer() {
		MainActivityHome home = start(MainActivityHome.class);
		click(home, R.id.line_dial_phone);
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否拨打客服电话\n4000123456",
				((TextView) dialog.findViewById(com.dalmevo.R.id.message)).getText().toString());
		// Confirming the dialog must start a dial intent with the same number as a tel URI, not
		// place the call.
		dialog.findViewById(com.dalmevo.R.id.determine).performClick();
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000123456", dial.getDataString());
	}

	@Test
	public void entriesOpenTheirScreens() {
		MainActivityHome home = start(MainActivityHome.class);
		// Before login the profile and ask entries both go to the login screen, while the doctor
		// list, news, health and latest-topic entries open without one.
		click(home, R.id.leftButton);
		awaitToast("请先登陆");
		awaitStarted(LoginActivity.class);
		click(home, R.id.ivzx);
		awaitStarted(LoginActivity.class);
		click(home, R.id.ll_zjzx);
		awaitStarted(DoctorListActivity.class);
		click(home, R.id.line_news);
		awaitStarted(ActiveCenterActivity.class);
		click(home, R.id.ll_heathy);
		awaitStarted(HeathyListActivity.class);
		click(home, R.id.tv_zxht);
		awaitStarted(HomeMoreList.class);

		logIn("1");
		click(home, R.id.leftButton);
		awaitStarted(SelfCenter.class);
		click(home, R.id.ivzx);
		// Asking from the home screen names no doctor, so the ask screen receives an empty id.
		assertEquals("", awaitStarted(UploadImageActivity.class).getStringExtra("id"));
	}
}
