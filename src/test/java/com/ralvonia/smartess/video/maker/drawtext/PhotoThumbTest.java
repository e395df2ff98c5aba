/*
 * Tests PhotoThumb.ApplyEfffectToImg on a solid 30×20 bitmap. Indices 0 to 15 keep the size, 0
 * keeps the pixels, and 16 returns null. When the static Utils.themeName names a theme file,
 * effect 0 has that theme drawn over the photo. The theme name is reset after every test so it
 * cannot leak into other tests.
 */
package com.ralvonia.smartess.video.maker.drawtext;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ralvonia.smartess.video.maker.TestMedia;
import com.ralvonia.smartess.video.maker.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoThumbTest {
	static Bitmap src() {
		Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 60, 30));
		return b;
	}

	@After
	public void noTheme() {
		Utils.themeName = null;
	}

	@Test
	public void everyEffectKeepsSizeAndOriginalKeepsPixels() {
		Utils.themeName = null;
		PhotoThumb thumb = new PhotoThumb(RuntimeEnvironment.getApplication(), src());
		for (int i = 0; i < 16; i++) {
			Bitmap b = thumb.ApplyEfffectToImg(i);
			assertEquals(30, b.getWidth());
			assertEquals(20, b.getHeight());
		}
		assertTrue(src().sameAs(thumb.ApplyEfffectToImg(0)));
		assertNull(thumb.ApplyEfffectToImg(16));
	}

	@Test
	public void themeDrawnOverOnlyWhenSet() throws Exception {
		Bitmap theme = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		theme.eraseColor(Color.GREEN);
		// Pixel (5,5) lies outside the theme's own 4×4 size, so green there means the theme is
		// scaled across the photo.
		File f = new File(TestMedia.appDir(), "Themes/t.png");
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			theme.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		Utils.themeName = "file://" + f.getPath();
		// A null context is passed, and the theme is still loaded from the file path.
		assertEquals(Color.GREEN, new PhotoThumb(null, src()).ApplyEfffectToImg(0).getPixel(5, 5));
		Utils.themeName = null;
		assertEquals(Color.rgb(200, 60, 30), new PhotoThumb(null, src()).ApplyEfffectToImg(0).getPixel(5, 5));
	}
}
