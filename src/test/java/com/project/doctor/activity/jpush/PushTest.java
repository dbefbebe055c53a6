/*
 * Follows a push notification from the opened broadcast to the reply screen and through answering
 * there. The notification's extra carries a JSON object whose url field must reach the reply
 * screen unchanged; that screen then loads the question and its answers, sends non-members to
 * login, refuses empty text and appends a posted answer.
 */
package com.project.doctor.activity.jpush;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.project.doctor.activity.home.LoginActivity;
import com.project.doctor.activity.selfcenter.QuesListTest;
import com.project.doctor.view.LoadListView;
import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestBase {

	@Test
	public void openedNotificationShowsTheQuestionToAnswer() {
		String url = "http://backend.example/api/xy_question.php?action=content&id=3";
		// The url is embedded in the JSON extra exactly as the push library delivers it when a
		// notification is opened.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"" + url + "\"}"));
		Intent open = awaitStarted(DoctorReply.class);
		assertEquals(url, open.getStringExtra("url"));

		// Starting the screen with the captured intent reproduces what the notification click
		// launched.
		DoctorReply reply = start(DoctorReply.class, open);
		LoadListView lv = reply.findViewById(R.id.homelistview);
		await(() -> lv.getCount() == 3); // the question, its answer, the footer
		assertEquals("血压偏高需要吃药吗",
				((TextView) reply.vv.findViewById(R.id.tv_quesinfo_title)).getText().toString());
		click(reply, R.id.rightButton);
		awaitToast("请先登录");
		awaitStarted(LoginActivity.class);

		logIn("101");
		// Answering uses the same dialog helper as the question screen, so both screens share the
		// title-bar button and dialog layout.
		QuesListTest.answer(reply, "");
		awaitToast("请输入内容");
		QuesListTest.answer(reply, "先监测一周血压");
		awaitToast("回答成功");
		await(() -> lv.getCount() == 4);
		// Position 1 follows the question at position 0, so the new answer is expected first among
		// the answers.
		assertEquals("先监测一周血压", ((java.util.Map<?, ?>) lv.getItemAtPosition(1)).get("an_content"));
	}
}
