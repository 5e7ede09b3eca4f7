package de.zenletra.appframework;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The start of the app as its host would run it (README): the stub server, the launcher
 * intent to ActivitySplash, the hand-over to ActivityMain; prints the texts on screen and
 * writes a screenshot to target/start.png. Not part of the plain test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		ActivityMain main = startApp();
		View decor = main.getWindow().getDecorView();
		System.out.println("Shown: " + main.getClass().getSimpleName() + " - " + main.getTitle());
		for (String text : texts(decor)) {
			System.out.println("  " + text);
		}
		// createBitmap throws on a width or height of 0, so the decor view must already be laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory.
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
