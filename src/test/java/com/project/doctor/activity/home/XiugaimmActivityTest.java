/*
 * Tests the change-password screen: the account number shown, a successful change that updates
 * both the backend and the stored password, and three refusals. type fills the old, new and
 * repeated fields in that order.
 */
package com.project.doctor.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class XiugaimmActivityTest extends AppTestBase {

	private static void type(XiugaimmActivity a, String old, String pw, String again) {
		((EditText) a.findViewById(R.id.login_pw)).setText(old);
		((EditText) a.findViewById(R.id.login_newpw)).setText(pw);
		((EditText) a.findViewById(R.id.login_newpw_ensure)).setText(again);
	}

	private String password() {
		// Reads the first member row, which these tests take to be member 1, the user logged in.
		return (String) backend.table("member").get(0).get("password");
	}

	@Test
	public void changesPassword() {
		logIn("1");
		XiugaimmActivity a = start(XiugaimmActivity.class);
		assertEquals("13800000000", ((TextView) a.findViewById(R.id.login_account)).getText().toString());
		type(a, "123456", "654321", "654321");
		click(a, R.id.login_activity_save);
		awaitToast("修改成功");
		assertTrue(a.isFinishing());
		assertEquals("654321", password());
		assertEquals("654321", a.getSharedPreferences("user", Context.MODE_PRIVATE).getString("pwd", ""));
	}

	@Test
	public void wrongOldEmptyOrDifferentNewPasswordsAreRefused() {
		logIn("1");
		XiugaimmActivity a = start(XiugaimmActivity.class);
		type(a, "", "654321", "654321");
		click(a, R.id.login_activity_save);
		// The empty old password and the mismatch are read from the latest toast without waiting,
		// so both checks must fire before any request is sent.
		assertEquals("旧密码不能为空", ShadowToast.getTextOfLatestToast());
		type(a, "123456", "654321", "654320");
		click(a, R.id.login_activity_save);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(a, "111111", "654321", "654321");
		click(a, R.id.login_activity_save);
		// A wrong old password needs the backend's answer, so it is awaited; the screen stays open
		// and the stored password is unchanged.
		awaitToast("原密码错误");
		assertFalse(a.isFinishing());
		assertEquals("123456", password());
	}
}
