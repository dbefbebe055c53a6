/*
 * Robolectric tests of the login screen against the test backend: a good login stores the member's
 * profile in the "user" preferences, sets the push alias and tags to the member id, and opens
 * home; bad input keeps the screen open.
 */
package com.project.doctor.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.project.doctor.activity.home.MainActivityHome;
import com.project.doctor.activity.selfcenter.ZhaohuiMmActivity;
import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class LoginTest extends AppTestBase {

	/**
	 * Package-visible; fills the account and password fields without pressing login.
	 */
	static void type(android.app.Activity a, String user, String pw) {
		((EditText) a.findViewById(R.id.login_account)).setText(user);
		((EditText) a.findViewById(R.id.login_pw)).setText(pw);
	}

	@Test
	public void loginStoresUserTagsPushAndOpensHome() {
		LoginActivityDefault a = start(LoginActivityDefault.class);
		type(a, "13800000000", "123456");
		click(a, R.id.login_activity_login);
		awaitStarted(MainActivityHome.class);
		assertTrue(a.isFinishing());
		SharedPreferences user = a.getSharedPreferences("user", Context.MODE_PRIVATE);
		assertEquals("1", user.getString("mid", null));
		assertEquals("13800000000", user.getString("username", null));
		assertEquals("张三", user.getString("uname", null));
		assertEquals("1", user.getString("type", null));
		assertEquals("111", user.getString("s_county", null));
		assertEquals("高血压", user.getString("bz", null));
		assertEquals("123456", user.getString("pwd", null));
		// The alias is the member id "1", and the tags are a one-element set holding that same id.
		assertEquals("1", JPushInterface.alias);
		assertEquals(Collections.singleton("1"), JPushInterface.tags);
	}

	@Test
	public void emptyFieldOrWrongPasswordIsRefused() {
		LoginActivityDefault a = start(LoginActivityDefault.class);
		type(a, "13800000000", "");
		click(a, R.id.login_activity_login);
		// Read straight after the click: the empty-field check fails before any request is sent.
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		type(a, "13800000000", "654321");
		click(a, R.id.login_activity_login);
		// Awaited, since the wrong password is only refused after the backend answers.
		awaitToast("登陆失败");
		assertFalse(a.isFinishing());
		// A refused login leaves no member id stored and no push alias set.
		assertNull(a.getSharedPreferences("user", Context.MODE_PRIVATE).getString("mid", null));
		assertNull(JPushInterface.alias);
	}

	@Test
	public void linksOpenRegisterAndForgottenPassword() {
		LoginActivityDefault a = start(LoginActivityDefault.class);
		click(a, R.id.tv_reg);
		awaitStarted(RegisterActivityDefault.class);
		click(a, R.id.forget_pw);
		awaitStarted(ZhaohuiMmActivity.class);
	}
}
