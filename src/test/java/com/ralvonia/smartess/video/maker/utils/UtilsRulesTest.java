/*
 * Unit tests for shared helpers: preference values that persist across re-init,
 * BitmapCompression's sample-size rule and centre crop, and EXIF-based rotation. Each test feeds a
 * small fixed input and checks sizes or pixel colours.
 */
package com.ralvonia.smartess.video.maker.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import com.ralvonia.smartess.video.maker.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

	/**
	 * Fills in only the out sizes, as a bounds-only decode would, which is all
	 * calculateInSampleSize reads here.
	 */
	static BitmapFactory.Options size(int w, int h) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.outWidth = w;
		o.outHeight = h;
		return o;
	}

	/**
	 * Allows JPEG colour error by summing the red and blue differences; green is ignored.
	 */
	static boolean near(int expected, int actual) {
		return Math.abs(Color.red(expected) - Color.red(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
	}

	@Test
	public void preferencesSurviveANewStart() {
		// Extend.onCreate ran init at this app start
		assertEquals(Color.BLACK, PreferenceManager.getBackgroundColor());
		assertEquals("square", PreferenceManager.getImageMode());
		// Re-running init and reading the values back shows they were stored, not just held in
		// memory.
		PreferenceManager.setVerion(7);
		PreferenceManager.setisMusic(true);
		PreferenceManager.init(RuntimeEnvironment.getApplication());
		assertEquals(7, PreferenceManager.getVersion());
		assertTrue(PreferenceManager.getisMusic());
	}

	@Test
	public void sampleSizeKeepsBothSidesAtLeastTheRequest() {
		// For 4000x3000 into 720x720, a factor of 4 gives 1000x750, which still covers both sides,
		// while 8 would give 500x375. For 3000x1000 into 720x480, 2 gives 1500x500 and 4 would
		// drop to 750x250. Sources at or below the request stay at 1.
		assertEquals(4, BitmapCompression.calculateInSampleSize(size(4000, 3000), 720, 720));
		assertEquals(2, BitmapCompression.calculateInSampleSize(size(3000, 1000), 720, 480));
		assertEquals(1, BitmapCompression.calculateInSampleSize(size(1000, 700), 720, 720));
		assertEquals(1, BitmapCompression.calculateInSampleSize(size(300, 200), 720, 720));
	}

	@Test
	public void centreCropFillsTheTargetAndCutsTheOverflowEvenly() {
		Bitmap src = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.GREEN);
		// Red fills the left 100 px, blue the right 100 px and green the middle, so a centred crop
		// shows only green.
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 100; x++) {
				src.setPixel(x, y, Color.RED);
				src.setPixel(x + 300, y, Color.BLUE);
			}
		}
		// height 100, width 200: the 400x100 source loses 100 px each side
		Bitmap out = BitmapCompression.scaleCenterCrop(src, 100, 200);
		assertEquals(200, out.getWidth());
		assertEquals(100, out.getHeight());
		assertEquals(Color.GREEN, out.getPixel(2, 50));
		assertEquals(Color.GREEN, out.getPixel(197, 50));
		// tall target from a wide source: scaled to 200 high, the middle 50 px kept
		out = BitmapCompression.scaleCenterCrop(src, 200, 50);
		assertEquals(50, out.getWidth());
		assertEquals(200, out.getHeight());
		assertEquals(Color.GREEN, out.getPixel(25, 100));
	}

	@Test
	public void exifOrientationTurnsThePhotoUpright() throws Exception {
		File f = TestMedia.photo("DCIM", "turned.jpg", 40, 20);
		Bitmap photo = BitmapFactory.decodeFile(f.getPath());
		// Without an orientation tag, or when the file is missing, the same bitmap object comes
		// back.
		assertSame(photo, BitmapCompression.adjustImageOrientation(f, photo));
		assertSame(photo, BitmapCompression.adjustImageOrientation(new File(f + ".gone"), photo));

		ExifInterface exif = new ExifInterface(f.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		Bitmap up = BitmapCompression.adjustImageOrientation(f, photo);
		assertEquals(20, up.getWidth());
		assertEquals(40, up.getHeight());
		// turned clockwise: the red left half is now on top
		assertTrue(near(Color.RED, up.getPixel(10, 5)));
		assertTrue(near(Color.BLUE, up.getPixel(10, 35)));

		// A 270-degree turn puts the blue half on top instead.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_270);
		exif.saveAttributes();
		up = BitmapCompression.adjustImageOrientation(f, photo);
		assertTrue(near(Color.BLUE, up.getPixel(10, 5)));
	}
}
