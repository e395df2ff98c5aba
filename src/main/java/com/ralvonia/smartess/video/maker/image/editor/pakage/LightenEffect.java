package com.ralvonia.smartess.video.maker.image.editor.pakage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;

import com.ralvonia.smartess.video.maker.drawtext.PhotoThumb;
import com.ralvonia.smartess.video.maker.image.editor.utils.Utils;

/**
 * Brightness, contrast, saturation, toning and sharpness for one tool session. The photo in
 * Utils.tempbitmap when the object is made is kept as the source, and every call works on that
 * source afresh, so moving the seek bar again replaces the last result instead of adding to it.
 */
public class LightenEffect {

	Context mContext;
	/** The photo the tool opened with. */
	Bitmap srcBitmap;

	public LightenEffect(Context context) {
		this.mContext = context;
		this.srcBitmap = Utils.tempbitmap;
	}

	/**
	 * progress 0..100; 50 leaves the photo as it is. Each step away from 50 adds or takes 2 from
	 * every colour channel, so 0 darkens by 100 and 100 brightens by 100.
	 */
	public Bitmap doBrightness(int progress) {
		float offset = (progress - 50) * 2f;
		ColorMatrix cm = new ColorMatrix(new float[] {
				1, 0, 0, 0, offset,
				0, 1, 0, 0, offset,
				0, 0, 1, 0, offset,
				0, 0, 0, 1, 0 });
		return applyColorMatrix(cm);
	}

	/**
	 * progress 0..100; 50 leaves the photo as it is. The contrast factor is progress / 50, scaled
	 * around the mid value 128: 0 gives flat grey, 100 doubles the contrast.
	 */
	public Bitmap adjustedContrast(int progress) {
		float scale = progress / 50f;
		float translate = 128f * (1f - scale);
		ColorMatrix cm = new ColorMatrix(new float[] {
				scale, 0, 0, 0, translate,
				0, scale, 0, 0, translate,
				0, 0, scale, 0, translate,
				0, 0, 0, 1, 0 });
		return applyColorMatrix(cm);
	}

	/** 1.0 leaves the photo as it is, 0 turns it grey, above 1 makes colours stronger. */
	public Bitmap setSaturation(float value) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(value);
		return applyColorMatrix(cm);
	}

	/**
	 * Greys the photo, then adds depth times each of red, green and blue to the matching channel.
	 */
	public Bitmap createSepiaToningEffect(int depth, double red, double green, double blue) {
		float r = (float) (depth * red);
		float g = (float) (depth * green);
		float b = (float) (depth * blue);
		ColorMatrix cm = new ColorMatrix(new float[] {
				0.3f, 0.59f, 0.11f, 0, r,
				0.3f, 0.59f, 0.11f, 0, g,
				0.3f, 0.59f, 0.11f, 0, b,
				0, 0, 0, 1, 0 });
		return applyColorMatrix(cm);
	}

	/**
	 * progress 0..100; 50 leaves the photo as it is. Each pixel moves away from (above 50) or
	 * towards (below 50) the average of its 3x3 neighbourhood, by up to the full difference: 100
	 * sharpens, 0 gives the plain 3x3 blur.
	 */
	public Bitmap sharpenImage(int progress) {
		float amount = (progress - 50) / 50f;
		int w = srcBitmap.getWidth();
		int h = srcBitmap.getHeight();
		int[] src = new int[w * h];
		srcBitmap.getPixels(src, 0, w, 0, 0, w, h);
		int[] out = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int sr = 0, sg = 0, sb = 0;
				for (int dy = -1; dy <= 1; dy++) {
					int yy = Math.min(h - 1, Math.max(0, y + dy));
					for (int dx = -1; dx <= 1; dx++) {
						int c = src[yy * w + Math.min(w - 1, Math.max(0, x + dx))];
						sr += Color.red(c);
						sg += Color.green(c);
						sb += Color.blue(c);
					}
				}
				int c = src[y * w + x];
				out[y * w + x] = Color.argb(Color.alpha(c),
						clamp(Math.round(Color.red(c) + amount * (Color.red(c) - sr / 9f))),
						clamp(Math.round(Color.green(c) + amount * (Color.green(c) - sg / 9f))),
						clamp(Math.round(Color.blue(c) + amount * (Color.blue(c) - sb / 9f))));
			}
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(out, 0, w, 0, 0, w, h);
		return result;
	}

	private Bitmap applyColorMatrix(ColorMatrix cm) {
		return PhotoThumb.applyColorMatrix(srcBitmap, cm);
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
