/*
 * Tests the password-reset screen against the in-memory backend: the send-code button's countdown
 * and its refusals, the checks made before a reset is submitted, and that the new password then
 * logs in. No test logs in first. The code the backend sent is read from the activity's msg_code
 * field. Fields are filled through type, which sets all four edit texts on every call.
 */
package com.project.doctor.activity.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.project.doctor.activity.guide.LoginActivityDefault;
import com.project.doctor.activity.home.MainActivityHome;
import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ZhaohuiMmActivityTest extends AppTestBase {

	/**
	 * Sets all four fields at once, so passing an empty string clears that field.
	 */
	private static void type(ZhaohuiMmActivity a, String phone, String code, String pw, String again) {
		((EditText) a.findViewById(R.id.login_edit_phoneNo)).setText(phone);
		((EditText) a.findViewById(R.id.codeEt)).setText(code);
		((EditText) a.findViewById(R.id.login_edit_pwdnew)).setText(pw);
		((EditText) a.findViewById(R.id.login_edit_pwdnew_ensure)).setText(again);
	}

	@Test
	public void codeCountdownResetThenLoginWithNewPassword() {
		ZhaohuiMmActivity a = start(ZhaohuiMmActivity.class);
		Button send = a.findViewById(R.id.sendBt);
		type(a, "13800000000", "", "", "");
		click(a, R.id.sendBt);
		// The button is disabled as soon as it is clicked, before the backend answers.
		assertFalse(send.isEnabled());
		// The label counts down; polling until it reads 59s shows that the countdown has started.
		await(() -> "59s".equals(send.getText().toString()));
		awaitToast("验证码已发送");
		// msg_code holds the code the activity received, which is the one the backend stored for
		// this phone, so the reset is accepted.
		type(a, "13800000000", a.msg_code, "654321", "654321");
		click(a, R.id.bespeak_submit);
		awaitToast("密码重置成功");
		assertTrue(a.isFinishing());

		// Logs in with the new password through the login screen; reaching the home activity shows
		// that the backend stored it.
		LoginActivityDefault login = start(LoginActivityDefault.class);
		((EditText) login.findViewById(R.id.login_account)).setText("13800000000");
		((EditText) login.findViewById(R.id.login_pw)).setText("654321");
		click(login, R.id.login_activity_login);
		awaitStarted(MainActivityHome.class);
	}

	@Test
	public void codeRefusedForEmptyBadOrUnknownNumberAndButtonComesBack() {
		ZhaohuiMmActivity a = start(ZhaohuiMmActivity.class);
		Button send = a.findViewById(R.id.sendBt);
		click(a, R.id.sendBt);
		// Empty and malformed numbers are refused on the device: the toast is already the latest
		// one right after the click, with no waiting.
		assertEquals("电话不能为空", ShadowToast.getTextOfLatestToast());
		// This number differs from a valid one only in its first digit, and the format check
		// rejects it.
		type(a, "23800000000", "", "", "");
		click(a, R.id.sendBt);
		assertEquals("输入手机号格式不正确", ShadowToast.getTextOfLatestToast());
		// A refused number leaves the button enabled, with no countdown.
		assertTrue(send.isEnabled());
		type(a, "13700000000", "", "", "");
		click(a, R.id.sendBt);
		// The number is well formed but no member has it, so the backend's getpwdcode action
		// refuses it.
		awaitToast("该手机号未注册");
		// After the refusal, the label and the enabled state come back.
		await(() -> "发送".equals(send.getText().toString()) && send.isEnabled());
	}

	@Test
	public void resetRefusesMissingFieldWrongCodeAndDifferentPasswords() {
		ZhaohuiMmActivity a = start(ZhaohuiMmActivity.class);
		// The code is left empty, so the reset is refused on the device before any request is
		// made.
		type(a, "13800000000", "", "654321", "654321");
		click(a, R.id.bespeak_submit);
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
		// The phone number is still in its field from the type call above.
		click(a, R.id.sendBt);
		awaitToast("验证码已发送");
		// Appending a digit gives a code that cannot match the one received.
		type(a, "13800000000", a.msg_code + "1", "654321", "654321");
		click(a, R.id.bespeak_submit);
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		// The code is right, but the two passwords differ in their last digit.
		type(a, "13800000000", a.msg_code, "654321", "654322");
		click(a, R.id.bespeak_submit);
		assertEquals("请确认密码保持一致", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// None of the refusals changed the stored password of the first seeded member.
		assertEquals("123456", backend.table("member").get(0).get("password"));
	}
}
