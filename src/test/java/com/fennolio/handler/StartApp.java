/*
 * Builds the login activity with its full lifecycle, then draws its decor view into a new ARGB
 * bitmap and writes that as a lossless PNG. NATIVE graphics mode makes the draw produce real
 * pixels, and the qualifiers fix the window at 360x640 dp. The file is written relative to the
 * working directory the test runs in.
 */
package com.fennolio.handler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fennolio.handler.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the stub backend, opens the launcher activity under
 * Robolectric and saves what it shows to target/screenshots/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Called before the activity is built, so any request the login screen sends while
		// starting already goes to the stub through the proxy setting.
		TestSupport.server();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so this relies on the decor view having
		// been laid out at the size the qualifiers give.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/login.png");
		// Creates target/screenshots when it is missing. Any existing PNG at that path is
		// overwritten.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
