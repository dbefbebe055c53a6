package com.project.xiyuan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import backend.Backend;

import cn.jpush.android.api.JPushInterface;

import com.project.doctor.view.LoadListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

/** Runs each test against a freshly seeded backend replacement. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Backend backend;

	@Before
	public void startBackend() {
		// start() hands out one shared server for the whole JVM. reset() reseeds it so that every
		// test begins from the seed.
		backend = Backend.start();
		backend.reset();
		// These static fields outlive a test, so they are cleared before each one.
		JPushInterface.alias = null;
		JPushInterface.tags = null;
	}

	/** Idles the main looper until cond holds: Volley answers on it from its own threads. */
	protected static void await(BooleanSupplier cond) {
		// A 10 s limit with 10 ms polls. The condition is always checked at least once.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idle first, so that callbacks already posted run before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void awaitToast(String text) {
		await(() -> ShadowToast.showedToast(text));
	}

	/** Waits for the app to start an activity of the given class and returns its intent. */
	protected static Intent awaitStarted(Class<? extends Activity> type) {
		// An array, so the lambda can hand back what it found.
		Intent[] found = new Intent[1];
		await(() -> {
			// Each call consumes one started intent. Intents for other classes that come before
			// the match are dropped.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& type.getName().equals(next.getComponent().getClassName())) {
				found[0] = next;
			}
			return found[0] != null;
		});
		return found[0];
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs create, start, resume and makes the activity visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The backend's row of a member. */
	protected Map<String, Object> member(String mid) {
		for (Map<String, Object> member : backend.table("member")) {
			if (mid.equals(member.get("mid"))) {
				return member;
			}
		}
		// An unknown mid throws, so a typo in a test fails fast.
		throw new IllegalArgumentException(mid);
	}

	/** Stores a seeded member in the "user" prefs, as a login does. */
	protected Map<String, Object> logIn(String mid) {
		Map<String, Object> member = member(mid);
		SharedPreferences.Editor et = RuntimeEnvironment.getApplication()
				.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		for (String key : new String[] { "mid", "username", "uname", "type",
				"s_province", "s_city", "s_county", "age", "sex" }) {
			// A missing key is stored as the text "null".
			et.putString(key, String.valueOf(member.get(key)));
		}
		// The app sends this pwd with profile edits, and the backend checks it.
		et.putString("pwd", String.valueOf(member.get("password"))).commit();
		return member;
	}

	/** Runs run with every request refused, as with no network. */
	protected static void offline(Runnable run) {
		String port = System.getProperty("http.proxyPort");
		// Every request goes through the proxy, so pointing it at port 1 makes each connection
		// fail. The finally block restores the port even when run throws.
		System.setProperty("http.proxyPort", "1");
		try {
			run.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	protected static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	/** Scrolls a LoadListView to its end, as a finger does, which asks for the next page. */
	protected static void scrollToEnd(LoadListView lv) {
		// Selecting near the end and then scrolling one height further brings the last row into
		// view. The idle scroll state stands in for the end of a fling.
		lv.setSelection(lv.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		lv.scrollListBy(lv.getHeight());
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
