/*
 * Drives the question-asking screen through Robolectric against the in-memory backend. One test
 * checks that an empty title and then an empty content are refused, and that the accepted question
 * is stored and listed first on the home list. The other attaches a gallery picture and sends the
 * question to a chosen member. Gallery is a fake media provider that answers every query with one
 * row whose data column is the file path held in a static field, so a picked image resolves to a
 * real PNG on disk. pickPicture drives the popup, the pick intent and its result; ZiliaoTest
 * reuses it together with Gallery.
 */
package com.project.doctor.activity.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.project.doctor.activity.home.HomeMoreList;
import com.project.doctor.view.LoadListView;
import com.project.xiyuan.AppTestBase;
import com.project.xiyuan.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class UploadImageActivityTest extends AppTestBase {
	/**
	 * TemporaryFolder gives each test its own directory for the PNG the gallery hands out, and
	 * removes it after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The gallery: every picture it is asked about is the file at path. */
	public static class Gallery extends android.content.ContentProvider {
		/**
		 * Robolectric makes the provider instance from the class, so the test can only reach it
		 * through this static field. The field is never reset between tests, so each user sets it
		 * before a pick; null gives a row whose data column is null.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			// Has one column, MediaStore.Images.Media.DATA, and one row, whatever uri, projection
			// or selection is asked for, so any image id maps to path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri is reported as a PNG image.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported here: insert gives no uri, and delete and update touch no
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String sel, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String sel, String[] args) {
			return 0;
		}
	}

	/** Opens a's picture popup with opener, chooses the gallery and hands back its picture 7. */
	static void pickPicture(Activity a, int opener, Supplier<PopupWindow> menu) {
		// menu is a supplier so that the popup field is read after the click, not when the call is
		// made.
		click(a, opener);
		assertTrue(menu.get().isShowing());
		// Choosing the photo item must start an ACTION_PICK activity for result. The test then
		// answers it as a gallery would, with a content uri for image 7, which Gallery maps to its
		// path.
		menu.get().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// receiveResult hands RESULT_OK and the uri to the activity's onActivityResult, with the
		// request code the pick was started with.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	/**
	 * The target member id goes in the "id" extra. The backend stores an empty id as toid "0", as
	 * the first test checks.
	 */
	static UploadImageActivity ask(String toid) {
		return start(UploadImageActivity.class, new Intent().putExtra("id", toid));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * The backend appends new questions to the end of its table, so this row is the one just
	 * submitted.
	 */
	Map<String, Object> lastQuestion() {
		List<Map<String, Object>> qs = backend.table("question");
		return qs.get(qs.size() - 1);
	}

	@Test
	public void askFromHomeRefusesEmptyFieldsThenShowsInTheLists() {
		// Puts member 1 into the user prefs, so the question is sent with mid 1.
		logIn("1");
		UploadImageActivity ask = ask("");
		// With both fields empty, the title is checked first.
		click(ask, R.id.tv_submit);
		awaitToast("请输入标题");
		type(ask, R.id.et_ques_title, "咳嗽两周");
		click(ask, R.id.tv_submit);
		awaitToast("请输入内容");
		// The refused submits stored nothing: the seeded question table still has its four rows.
		assertEquals(4, backend.table("question").size());

		type(ask, R.id.et_ques_content, "干咳，夜里加重。");
		click(ask, R.id.tv_submit);
		// The success toast and the finish follow the backend's reply, so the toast is awaited
		// before isFinishing is checked.
		awaitToast("提问成功");
		assertTrue(ask.isFinishing());
		Map<String, Object> q = lastQuestion();
		assertEquals("咳嗽两周", q.get("title"));
		assertEquals("1", q.get("mid"));
		// The backend's add action stores the empty toid as "0".
		assertEquals("0", q.get("toid"));

		// The backend lists questions newest first, by dtime and then by id, so the question just
		// added comes first.
		LoadListView lv = start(HomeMoreList.class).findViewById(R.id.anslistview);
		// The rows arrive through a network request, so the count is polled until all five are in.
		await(() -> lv.getCount() == 5);
		assertEquals("咳嗽两周", ((Map<?, ?>) lv.getItemAtPosition(0)).get("title"));
	}

	@Test
	public void askADoctorWithAPickedPicture() throws Exception {
		// A real 40 by 30 PNG is written so the screen can decode it and the upload carries file
		// data.
		File png = tmp.newFile("pick.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.path = png.getPath();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

		logIn("1");
		UploadImageActivity ask = ask("101");
		pickPicture(ask, R.id.iv_addpic, () -> ask.menuWindow);
		BitmapDrawable shown = (BitmapDrawable) ((android.widget.ImageView) ask.findViewById(R.id.iv_addpic)).getDrawable();
		// A width of 40 shows that the picked file itself was decoded into the image view.
		assertEquals(40, shown.getBitmap().getWidth());

		type(ask, R.id.et_ques_title, "血压复查");
		type(ask, R.id.et_ques_content, "吃药后的化验单");
		click(ask, R.id.tv_submit);
		awaitToast("提问成功");
		assertTrue(ask.isFinishing());
		Map<String, Object> q = lastQuestion();
		// The picture goes up as a multipart file part. The backend stores it and records an
		// upload url under photos, which keeps the file's extension.
		assertEquals("101", q.get("toid"));
		assertTrue(q.get("photos").toString().endsWith(".png"));
	}
}
