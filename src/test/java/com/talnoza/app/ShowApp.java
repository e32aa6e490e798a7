package com.talnoza.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talnoza.app.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app (its launcher activity) against the stand-in back-end and prints what each bottom tab shows,
 * with a screenshot of the home page. Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowApp extends AppTestSupport {

	@Test
	public void show() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		int[] tabs = {R.id.tab_btn_main, R.id.tab_btn_afairs, R.id.tab_btn_note, R.id.tab_btn_center};
		for (int tab : tabs) {
			a.findViewById(tab).performClick();
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(50);
			}
			System.out.println("=== " + ((android.widget.TextView) a.findViewById(tab)).getText() + " ===");
			for (String t : texts(a)) {
				System.out.println(t);
			}
			if (tab == R.id.tab_btn_main) {
				View root = a.getWindow().getDecorView();
				Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(bmp));
				File f = new File(System.getProperty("backend.dir", "stubs/backend") + "/../../target/screen-main.png");
				try (FileOutputStream out = new FileOutputStream(f)) {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("screenshot: " + f.getCanonicalPath());
			}
		}
	}
}
