/*
 * Finds the launcher activity through the package manager's launch intent, so it snapshots
 * whatever the manifest declares rather than a named class.
 */
package com.brirovio.betelnutwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does (not a test: surefire's default run skips it). It writes the
 * window as target/screen.png and prints the page shown and the last toast.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// The cast is unchecked because the class comes by name from the intent's component.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class
				.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		// setup has laid out the decor view; a zero width or height would make createBitmap throw
		// IllegalArgumentException.
		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		// Relative to the working directory; FileOutputStream throws FileNotFoundException if the
		// target folder does not exist.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// num_Img is static, so this prints the page number MainActivity holds after setup.
		System.out.println(launcher.getSimpleName() + " shows page " + MainActivity.num_Img
				+ "; last toast: " + ShadowToast.getTextOfLatestToast());
	}
}
