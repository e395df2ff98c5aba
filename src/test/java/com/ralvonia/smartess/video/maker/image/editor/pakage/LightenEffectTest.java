/*
 * Checks LightenEffect on a flat 8x6 colour held in Utils.tempbitmap. The middle of each control
 * must return the colour unchanged, and the low end must change it in a fixed way.
 */
package com.ralvonia.smartess.video.maker.image.editor.pakage;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ralvonia.smartess.video.maker.image.editor.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LightenEffectTest {
	static final int C = Color.rgb(200, 60, 30);

	@Test
	public void middleOfEachBarLeavesPhotoAndEndsChangeIt() {
		Utils.tempbitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		Utils.tempbitmap.eraseColor(C);
		// No context is passed; the effects read the static Utils.tempbitmap set above.
		LightenEffect e = new LightenEffect(null);
		assertEquals(C, e.doBrightness(50).getPixel(3, 3));
		assertEquals(C, e.adjustedContrast(50).getPixel(3, 3));
		assertEquals(C, e.setSaturation(256 / 256f).getPixel(3, 3));
		// Brightness 0 turns (200,60,30) into (100,0,0), which fits subtracting 100 from each
		// channel and clamping at zero.
		assertEquals(Color.rgb(100, 0, 0), e.doBrightness(0).getPixel(3, 3));
		// Contrast 0 collapses every channel to mid grey, 128.
		assertEquals(Color.rgb(128, 128, 128), e.adjustedContrast(0).getPixel(3, 3));
		int grey = e.setSaturation(0).getPixel(3, 3);
		assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
	}
}
