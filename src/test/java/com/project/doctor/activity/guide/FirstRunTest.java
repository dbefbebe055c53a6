/*
 * Robolectric tests of first launch: DefaultActivity routes to the guide, login or home by the
 * "First" flag in the "data.db" preferences and by the login state, and the guide swipes pages and
 * sets that flag.
 */
package com.project.doctor.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import com.project.doctor.activity.DefaultActivity;
import com.project.doctor.activity.home.MainActivityHome;
import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FirstRunTest extends AppTestBase {

	private static void setGuided() {
		// commit() writes at once, so the flag is in place before the activity under test starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("data.db", Context.MODE_PRIVATE)
				.edit().putBoolean("First", true).commit();
	}

	@Test
	public void freshInstallOpensGuide() {
		start(DefaultActivity.class);
		awaitStarted(GuideActivity.class);
	}

	@Test
	public void afterGuideNobodyLoggedInShowsRegisterAndLogin() {
		setGuided();
		DefaultActivity activity = start(DefaultActivity.class);
		click(activity, R.id.startBtn_log);
		awaitStarted(LoginActivityDefault.class);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void afterGuideLoggedInOpensHome() {
		setGuided();
		logIn("1");
		start(DefaultActivity.class);
		awaitStarted(MainActivityHome.class);
	}

	@Test
	public void guideSwipesPagesAndItsButtonSetsTheFlag() {
		GuideActivity guide = start(GuideActivity.class);
		MyScrollLayout pages = guide.findViewById(R.id.ScrollLayout);
		int width = pages.getWidth();
		// A drag from near the right edge to x 10 moves left across most of the width, which is a
		// swipe to the next page.
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width - 20, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100, 0));
		android.widget.LinearLayout dots = guide.findViewById(R.id.llayout);
		// After the swipe the second page is current, and its dot is the disabled one.
		assertFalse(dots.getChildAt(1).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());

		click(guide, R.id.startBtn_reg);
		awaitStarted(RegisterActivityDefault.class);
		// The register button both stores the flag and closes the guide.
		assertTrue(guide.getSharedPreferences("data.db", Context.MODE_PRIVATE).getBoolean("First", false));
		assertEquals(true, guide.isFinishing());
	}
}
