/*
 * The host's part, a stand-in for a phone: under Robolectric it starts the backend replacement
 * (see backend.Backend), launches DefaultActivity and starts each activity that the app asks
 * for until the app rests, then prints the resting activity's name and saves a PNG screenshot
 * of its screen to target/screenshot.png. Run by the README's start command.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import backend.Backend;

import com.project.doctor.activity.DefaultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Backend.start();
		Activity activity = Robolectric.buildActivity(DefaultActivity.class).setup().get();
		settle();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			Class<? extends Activity> type = (Class<? extends Activity>) Class
					.forName(next.getComponent().getClassName());
			activity = Robolectric.buildActivity(type, next).setup().get();
			settle();
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screenshot.png");
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("resting activity: " + activity.getClass().getName());
		System.out.println("screenshot: " + out.getAbsolutePath());
	}

	/** Runs the main looper until it has had nothing to do for a second. */
	private static void settle() throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int quiet = 0; quiet < 20;) {
			if (looper.isIdle()) {
				quiet++;
				Thread.sleep(50);
			} else {
				quiet = 0;
				looper.idle();
			}
		}
	}
}
