/*
 * Robolectric tests of registration: a code is sent for a phone number, then the number, the code
 * and a twice-typed password add a row to the backend's member table and open login; each bad
 * input gets a toast and adds nothing.
 */
package com.project.doctor.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class RegisterTest extends AppTestBase {

	private static void type(RegisterActivityDefault a, String phone, String code, String pw, String again) {
		((EditText) a.findViewById(R.id.login_account)).setText(phone);
		((EditText) a.findViewById(R.id.login_yzm)).setText(code);
		((EditText) a.findViewById(R.id.login_pw)).setText(pw);
		((EditText) a.findViewById(R.id.login_pwagain)).setText(again);
	}

	@Test
	public void codeThenRegisterOpensLogin() {
		RegisterActivityDefault a = start(RegisterActivityDefault.class);
		type(a, "13700000000", "", "", "");
		click(a, R.id.bt_sendcode);
		awaitToast("验证码已发送");
		// The code is read from the activity's msg_code field once the send has succeeded, then
		// typed back.
		type(a, "13700000000", a.msg_code, "abc123", "abc123");
		click(a, R.id.login_activity_login);
		awaitStarted(LoginActivityDefault.class);
		assertTrue(a.isFinishing());
		// Reads the last row of the member table, which is expected to be the new member.
		Map<String, Object> m = backend.table("member").get(backend.table("member").size() - 1);
		assertEquals("13700000000", m.get("username"));
		assertEquals("abc123", m.get("password"));
	}

	@Test
	public void codeRefusedForEmptyBadOrTakenNumber() {
		RegisterActivityDefault a = start(RegisterActivityDefault.class);
		click(a, R.id.bt_sendcode);
		assertEquals("电话不能为空", ShadowToast.getTextOfLatestToast());
		type(a, "1380000000", "", "", "");
		click(a, R.id.bt_sendcode);
		// "1380000000" is ten digits, one short of eleven, so the format check refuses it on the
		// spot.
		assertEquals("输入手机号格式不正确", ShadowToast.getTextOfLatestToast());
		type(a, "13800000000", "", "", "");
		click(a, R.id.bt_sendcode);
		// "13800000000" is the number LoginTest logs in with, so it is already a member; this
		// refusal is awaited because it follows a server answer.
		awaitToast("该手机号已注册");
	}

	@Test
	public void registerRefusesWrongCodeEmptyFieldAndDifferentPasswords() {
		RegisterActivityDefault a = start(RegisterActivityDefault.class);
		int members = backend.table("member").size();
		type(a, "13700000000", "", "abc123", "abc123");
		click(a, R.id.login_activity_login);
		// Checks run in this order: empty code, wrong code, empty password, different passwords;
		// each case below fixes the one before it.
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		click(a, R.id.bt_sendcode);
		awaitToast("验证码已发送");
		String code = a.msg_code;
		type(a, "13700000000", code + "1", "abc123", "abc123");
		click(a, R.id.login_activity_login);
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		type(a, "13700000000", code, "", "abc123");
		click(a, R.id.login_activity_login);
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
		type(a, "13700000000", code, "abc123", "abc124");
		click(a, R.id.login_activity_login);
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		assertEquals(members, backend.table("member").size());
		assertTrue(!a.isFinishing());
	}
}
