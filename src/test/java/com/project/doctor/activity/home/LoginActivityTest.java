/*
 * Runs the login screen against the backend's member table and the push library's recorded alias
 * and tags. A good login must store the user's id, type and name in the user preferences, register
 * the id as push alias and the type as the only tag, and finish without starting another screen;
 * the other tests cover a missing type, a wrong password and the register link.
 */
package com.project.doctor.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.project.doctor.activity.guide.RegisterActivityDefault;
import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void loginStoresUserTagsPushAndReturns() {
		LoginActivity a = start(LoginActivity.class);
		((EditText) a.findViewById(R.id.login_account)).setText("13900000101");
		((EditText) a.findViewById(R.id.login_pw)).setText("123456");
		click(a, R.id.login_activity_login);
		// Login returns by finishing the screen, so the test waits for that rather than for a new
		// activity.
		await(a::isFinishing);
		SharedPreferences user = a.getSharedPreferences("user", Context.MODE_PRIVATE);
		assertEquals("101", user.getString("mid", null));
		assertEquals("2", user.getString("type", null));
		assertEquals("王医生", user.getString("uname", null));
		assertEquals("101", JPushInterface.alias);
		assertEquals(Collections.singleton("2"), JPushInterface.tags);
		// Nothing may be started: the login screen goes back to whichever screen opened it.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void loginWithoutTypeInTheAnswerStillReturns() {
		// Removing type from member 101's answer checks that login still completes, with the alias
		// set and no tags registered.
		member("101").remove("type");
		LoginActivity a = start(LoginActivity.class);
		((EditText) a.findViewById(R.id.login_account)).setText("13900000101");
		((EditText) a.findViewById(R.id.login_pw)).setText("123456");
		click(a, R.id.login_activity_login);
		await(a::isFinishing);
		assertEquals("101", JPushInterface.alias);
		assertNull(JPushInterface.tags);
	}

	@Test
	public void wrongPasswordIsRefusedAndStays() {
		LoginActivity a = start(LoginActivity.class);
		((EditText) a.findViewById(R.id.login_account)).setText("13900000101");
		((EditText) a.findViewById(R.id.login_pw)).setText("1234567");
		click(a, R.id.login_activity_login);
		awaitToast("登陆失败");
		// A refused login must leave the screen open and write no member id.
		assertFalse(a.isFinishing());
		assertNull(a.getSharedPreferences("user", Context.MODE_PRIVATE).getString("mid", null));
	}

	@Test
	public void registerLinkOpensRegister() {
		LoginActivity a = start(LoginActivity.class);
		click(a, R.id.tv_reg);
		awaitStarted(RegisterActivityDefault.class);
	}
}
