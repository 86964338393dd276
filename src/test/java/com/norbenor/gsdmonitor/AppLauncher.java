/*
 * Builds MainActivity with a launcher intent, waits until appStart is set, draws the window's
 * decor view into a bitmap and writes it as a PNG. The NATIVE graphics mode makes the drawing
 * produce real pixels. This class does not extend AppTest, so the config file and static flags are
 * not reset before the launch.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as Android starts a launcher activity, runs the main
 * looper past the start page and saves the screen it reaches as target/screen.png.
 * Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// until gives up after BOUND ms even if appStart is still false; the image then shows
		// whatever page is up.
		AppTest.until(() -> MainActivity.appStart);
		View root = activity.getWindow().getDecorView();
		// The decor view has its laid-out size after setup(). A zero width or height would make
		// createBitmap throw.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
	}
}
