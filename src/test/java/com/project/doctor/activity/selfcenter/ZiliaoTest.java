/*
 * Tests the profile screen Ziliao against the in-memory backend. It covers editing and saving a
 * profile and seeing it again on reopening, the rows hidden for a doctor and the checks on age and
 * area, and changing the head picture through the gallery. Member 1 sees the visit and illness
 * rows and member 101 does not; both come from the seed and are put into the prefs by logIn. The
 * picture tests reuse UploadImageActivityTest's Gallery provider and pickPicture, with the gallery
 * path set to a copy of the backend's placeholder PNG.
 */
package com.project.doctor.activity.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.doctor.activity.home.SelfCenter;
import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

public class ZiliaoTest extends AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int shownDrawable(Activity a, int id) {
		// Robolectric records which drawable resource a drawable was created from. A bitmap
		// decoded from a file has no such resource, so the picture tests can tell a picked picture
		// from personal_center_pic.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void pickAge(Ziliao z, int age) {
		click(z, R.id.tv_age);
		// The age picker must offer 121 values. setValue then selects one, and the value equals
		// the age shown, as the 30 case checks.
		assertEquals(121, z.year.getDisplayedValues().length);
		z.year.setValue(age);
		// Confirming the dialog applies the value; idling the main looper runs what the click
		// posted before the caller checks the result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void savesProfileToServerAndPrefsAndShowsItAgain() {
		logIn("1");
		Ziliao z = start(Ziliao.class);
		// Area names are looked up from the stored ids through the backend's area requests, so the
		// text is polled.
		await(() -> text(z, R.id.tv_areas).equals("广东省,广州市,天河区"));
		assertTrue(shown(z.findViewById(R.id.line_sfjz)) && shown(z.findViewById(R.id.line_bingzheng)));
		click(z, R.id.tv_edit);
		((EditText) z.findViewById(R.id.et_name)).setText("李四");
		pickAge(z, 30);
		assertEquals("30", text(z, R.id.tv_age));
		// After these two clicks, the saved row reads 女 for sex and 是 for is_autohostpostion.
		click(z, R.id.line_sex_nv);
		click(z, R.id.line_sex_nan1);
		((EditText) z.findViewById(R.id.et_bz)).setText("糖尿病");
		click(z, R.id.line_areas);
		// The area row starts Area1 for result. The test answers with names and ids for the three
		// levels, as Area1 would.
		Intent request = awaitStarted(Area1.class);
		shadowOf(z).receiveResult(request, Area1.RESULT_AREA, new Intent()
				.putExtra("title1", "浙江省").putExtra("title2", "杭州市").putExtra("title3", "上城区")
				.putExtra("id1", "2").putExtra("id2", "21").putExtra("id3", "212"));
		// Submit sends the edit action; the backend checks the password from the prefs before it
		// applies the editable fields.
		click(z, R.id.tv_submit);
		awaitToast("修改成功");
		assertTrue(z.isFinishing());
		Map<String, Object> m = member("1");
		// One joined string compares all eight stored fields at once; the area is stored as ids,
		// not names.
		assertEquals("李四|30|女|是|糖尿病|2|21|212", m.get("uname") + "|" + m.get("age") + "|" + m.get("sex")
				+ "|" + m.get("is_autohostpostion") + "|" + m.get("binzheng") + "|" + m.get("s_province")
				+ "|" + m.get("s_city") + "|" + m.get("s_county"));

		// Name, age, illness and the selection marks are checked at once, with no wait for a
		// request.
		Ziliao again = start(Ziliao.class);
		assertEquals("李四", text(again, R.id.self_username));
		assertEquals("30", text(again, R.id.tv_age));
		assertEquals("糖尿病", text(again, R.id.et_bz));
		assertEquals(R.drawable.iv_select, shownDrawable(again, R.id.iv_nv));
		assertEquals(R.drawable.iv_select, shownDrawable(again, R.id.iv_nan1));
		// Only the area names need the backend again.
		await(() -> text(again, R.id.tv_areas).equals("浙江省,杭州市,上城区"));
	}

	@Test
	public void doctorHasNoVisitOrIllnessAndNoAgeOrNoAreaIsRefused() {
		logIn("101"); // no age, no county
		Ziliao z = start(Ziliao.class);
		// The doctor's profile hides the visit and illness rows.
		assertFalse(shown(z.findViewById(R.id.line_sfjz)) || shown(z.findViewById(R.id.line_bingzheng)));
		await(() -> !ShadowDialog.getLatestDialog().isShowing()); // area look-ups done
		click(z, R.id.tv_submit);
		awaitToast("请选择年龄");
		// The missing age is reported first; once an age is picked, the missing area is reported
		// next.
		pickAge(z, 40);
		click(z, R.id.tv_submit);
		awaitToast("请选择地区");
		assertFalse(z.isFinishing());
		// The seeded empty age is unchanged, so neither refused submit stored anything.
		assertEquals("", member("101").get("age"));
	}

	/** Opens the profile of member 1 with the gallery giving the placeholder picture. */
	private Ziliao startWithGallery() throws Exception {
		// A copy of the backend's placeholder PNG, taken from the test resources, becomes the
		// gallery's picture.
		File face = tmp.newFile("face.png");
		try (InputStream in = getClass().getResourceAsStream("/backend/placeholder.png")) {
			Files.copy(in, face.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		UploadImageActivityTest.Gallery.path = face.getPath();
		Robolectric.setupContentProvider(UploadImageActivityTest.Gallery.class, MediaStore.AUTHORITY);
		logIn("1");
		Ziliao z = start(Ziliao.class);
		// Returns once the area text is filled, which means the screen's start-up look-ups have
		// answered.
		await(() -> !text(z, R.id.tv_areas).isEmpty());
		return z;
	}

	private static void pickPicture(Ziliao z) {
		// The head picture view opens the same popup as the asking screen, held in z.menuWindow.
		UploadImageActivityTest.pickPicture(z, R.id.icon_self, () -> z.menuWindow);
	}

	@Test
	public void newPictureIsUploadedAndBecomesHeadpic() throws Exception {
		// Picking copies the picture to this relative path, which resolves against the working
		// directory. Deleting it first means that isFile below proves a new copy was made.
		File copy = new File("mnt/sdcard/picture/face.png");
		copy.delete();
		Ziliao z = startWithGallery();
		pickPicture(z);
		assertNotEquals(R.drawable.personal_center_pic, shownDrawable(z, R.id.icon_self));
		assertTrue(copy.isFile());

		click(z, R.id.tv_submit);
		awaitToast("上传成功");
		assertTrue(z.isFinishing());
		// Ziliao finishes with result code 305 after a successful upload.
		assertEquals(305, shadowOf(z).getResultCode());
		// The backend's store turns the uploaded file into a url under its own /upload/ path.
		assertTrue(String.valueOf(member("1").get("headpic")).startsWith("http://backend.example/upload/"));
		// The prefs keep the path of the local copy, not the url, and SelfCenter then shows a head
		// picture other than the default.
		assertEquals("mnt/sdcard/picture/face.png",
				z.getSharedPreferences("user", Context.MODE_PRIVATE).getString("headpic", ""));
		SelfCenter centre = start(SelfCenter.class);
		assertNotEquals(R.drawable.personal_center_pic, shownDrawable(centre, R.id.icon_self));
		// Removes the copy so that a later test starts without it.
		copy.delete();
	}

	@Test
	public void pictureWithoutPathOrRefusedUploadIsToldOnce() throws Exception {
		Ziliao z = startWithGallery();
		String face = UploadImageActivityTest.Gallery.path;
		// A null path gives a gallery row whose data column is null. The activity reports this
		// with an error toast, and the default picture stays.
		UploadImageActivityTest.Gallery.path = null;
		pickPicture(z);
		// Checked at once, because this error involves no request.
		assertEquals("选择图片文件出错", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.personal_center_pic, shownDrawable(z, R.id.icon_self));

		UploadImageActivityTest.Gallery.path = face;
		pickPicture(z);
		// A wrong password in the prefs makes the backend's edit action refuse the change, so no
		// headpic is stored.
		z.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("pwd", "654321").commit();
		click(z, R.id.tv_submit);
		awaitToast("密码错误");
		assertFalse(z.isFinishing());
		// The seeded empty headpic is unchanged.
		assertEquals("", member("1").get("headpic"));
	}
}
