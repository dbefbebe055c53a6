/*
 * Checks the personal centre: reaching it from the home screen once logged in, the displayed name,
 * the six rows each opening their screen, and the fallbacks used when the stored name is empty and
 * a picture url is stored.
 */
package com.project.doctor.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.doctor.activity.selfcenter.FeedBackActivity;
import com.project.doctor.activity.selfcenter.MyAnsList;
import com.project.doctor.activity.selfcenter.MyConnect;
import com.project.doctor.activity.selfcenter.SelfMyAnsList;
import com.project.doctor.activity.selfcenter.Ziliao;
import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SelfCenterTest extends AppTestBase {

	@Test
	public void homeOpensCentreShowingNameAndItsSixScreens() {
		logIn("1");
		click(start(MainActivityHome.class), R.id.leftButton);
		awaitStarted(SelfCenter.class);

		SelfCenter centre = start(SelfCenter.class);
		assertEquals("张三", ((TextView) centre.findViewById(R.id.self_username)).getText().toString());
		// rows and screens are parallel arrays: clicking rows[i] must start screens[i].
		int[] rows = { R.id.line_ziliao, R.id.line_myques, R.id.line_myans, R.id.line_collect,
				R.id.line_feedback, R.id.line_xgmm };
		Class<?>[] screens = { Ziliao.class, MyAnsList.class, SelfMyAnsList.class, MyConnect.class,
				FeedBackActivity.class, XiugaimmActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(centre, rows[i]);
			// asSubclass narrows the class for the typed wait and fails at once if an entry is not
			// an activity.
			awaitStarted(screens[i].asSubclass(Activity.class));
		}
	}

	@Test
	public void showsServerPictureAndPhoneNumberWhenNoName() {
		logIn("1");
		// Blanking the stored name makes the centre show the account's phone number instead; the
		// url makes it load a picture over the default one.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("uname", "")
				.putString("headpic", "http://img.backend.example/pic/doctor1.png").commit();
		SelfCenter centre = start(SelfCenter.class);
		assertEquals("13800000000", ((TextView) centre.findViewById(R.id.self_username)).getText().toString());
		ImageView icon = centre.findViewById(R.id.icon_self);
		await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.personal_center_pic);
	}
}
