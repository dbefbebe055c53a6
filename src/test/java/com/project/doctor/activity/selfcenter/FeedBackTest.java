/*
 * Checks feedback sending: text from a logged-in user is stored with the member id, while empty or
 * whitespace-only text is refused by a toast before any dialog or request.
 */
package com.project.doctor.activity.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class FeedBackTest extends AppTestBase {

	@Test
	public void sentFeedbackIsStoredByServer() {
		logIn("1");
		FeedBackActivity screen = start(FeedBackActivity.class);
		((EditText) screen.findViewById(R.id.et_content)).setText("页面太慢");
		click(screen, R.id.tv_submit);
		awaitToast("反馈成功");
		Map<String, Object> row = backend.table("feedback").get(0);
		assertEquals("1", row.get("mid"));
		assertEquals("页面太慢", row.get("content"));
	}

	@Test
	public void emptyOrBlankTextIsRefusedWithoutSending() {
		logIn("1");
		FeedBackActivity screen = start(FeedBackActivity.class);
		click(screen, R.id.tv_submit);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// Resetting clears the first toast so the second check cannot pass on it.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.et_content)).setText("  \n ");
		click(screen, R.id.tv_submit);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// No dialog and no stored row show the blank text stopped before the request started.
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertTrue(backend.table("feedback").isEmpty());
	}
}
