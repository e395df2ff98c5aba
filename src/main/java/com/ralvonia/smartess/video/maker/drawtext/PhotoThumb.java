package com.ralvonia.smartess.video.maker.drawtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ralvonia.smartess.video.maker.utils.Utils;

import java.util.Random;

/**
 * Applies the numbered photo effects to one source bitmap. Each call returns a new bitmap of the
 * source's size and leaves the source untouched. Indexes 0 to 9 are the slideshow filters
 * ("Original", "Grayscale", "Gradient", "Solarise", "Sepia", "Diffuse", "Exposure", "Posterise",
 * "Noisy", "Rescale"); the editor also shows 10 to 15 (Invert, Tint, Brighten, Emboss, Cool,
 * Warm).
 */
public class PhotoThumb {

	/** Levels kept per channel by Posterise. */
	private static final int POSTERISE_LEVELS = 4;
	/** Largest distance, in pixels, that Diffuse moves a pixel from. */
	private static final int DIFFUSE_RADIUS = 4;
	/** Noise added to each channel by Noisy lies in -NOISE_AMOUNT..NOISE_AMOUNT. */
	private static final int NOISE_AMOUNT = 40;
	/** Fixed seed, so the same photo and effect always give the same pixels. */
	private static final long RANDOM_SEED = 12345L;
	/** Rescale cuts the shorter side into this many blocks. */
	private static final int RESCALE_BLOCKS = 32;

	Context mContext;
	Bitmap srcBitmap;

	public PhotoThumb(Context context, Bitmap bitmap) {
		this.mContext = context;
		this.srcBitmap = bitmap;
	}

	/**
	 * Returns a new bitmap of the source with effect i, with the chosen theme (Utils.themeName)
	 * drawn over it when one is set. A null source, or an index with no effect, gives null.
	 */
	public Bitmap ApplyEfffectToImg(int i) {
		if (srcBitmap == null) {
			return null;
		}
		Bitmap result;
		ColorMatrix cm = new ColorMatrix();
		switch (i) {
		case 0: // Original
			result = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
			break;
		case 1: // Grayscale
			cm.setSaturation(0f);
			result = applyColorMatrix(cm);
			break;
		case 2:
			result = gradient();
			break;
		case 3:
			result = solarise();
			break;
		case 4: // Sepia
			cm.set(new float[] {
					0.393f, 0.769f, 0.189f, 0, 0,
					0.349f, 0.686f, 0.168f, 0, 0,
					0.272f, 0.534f, 0.131f, 0, 0,
					0, 0, 0, 1, 0 });
			result = applyColorMatrix(cm);
			break;
		case 5:
			result = diffuse();
			break;
		case 6: // Exposure: about +2/3 of a stop
			cm.setScale(1.6f, 1.6f, 1.6f, 1f);
			result = applyColorMatrix(cm);
			break;
		case 7:
			result = posterise();
			break;
		case 8:
			result = noisy();
			break;
		case 9:
			result = rescale();
			break;
		case 10: // Invert
			cm.set(new float[] {
					-1, 0, 0, 0, 255,
					0, -1, 0, 0, 255,
					0, 0, -1, 0, 255,
					0, 0, 0, 1, 0 });
			result = applyColorMatrix(cm);
			break;
		case 11: // Tint: mostly grey with a rose cast
			cm.setSaturation(0.3f);
			cm.postConcat(new ColorMatrix(new float[] {
					1, 0, 0, 0, 40,
					0, 1, 0, 0, 0,
					0, 0, 1, 0, 25,
					0, 0, 0, 1, 0 }));
			result = applyColorMatrix(cm);
			break;
		case 12: // Brighten
			cm.set(new float[] {
					1, 0, 0, 0, 40,
					0, 1, 0, 0, 40,
					0, 0, 1, 0, 40,
					0, 0, 0, 1, 0 });
			result = applyColorMatrix(cm);
			break;
		case 13:
			result = emboss();
			break;
		case 14: // Cool
			cm.setScale(0.9f, 1f, 1.2f, 1f);
			result = applyColorMatrix(cm);
			break;
		case 15: // Warm
			cm.setScale(1.2f, 1.05f, 0.85f, 1f);
			result = applyColorMatrix(cm);
			break;
		default:
			return null;
		}

		if (Utils.themeName != null) {
			Bitmap theme = BitmapFactory.decodeFile(Utils.themeName.replace("file://", ""));
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(theme, null,
					new Rect(0, 0, result.getWidth(), result.getHeight()),
					new Paint(Paint.FILTER_BITMAP_FLAG));
			theme.recycle();
		}
		return result;
	}

	private Bitmap applyColorMatrix(ColorMatrix cm) {
		return applyColorMatrix(srcBitmap, cm);
	}

	/** A new bitmap of src drawn through the colour matrix cm. */
	public static Bitmap applyColorMatrix(Bitmap src, ColorMatrix cm) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(out).drawBitmap(src, 0, 0, paint);
		return out;
	}

	private int[] getSrcPixels() {
		int w = srcBitmap.getWidth();
		int h = srcBitmap.getHeight();
		int[] pixels = new int[w * h];
		srcBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return pixels;
	}

	private Bitmap fromPixels(int[] pixels) {
		int w = srcBitmap.getWidth();
		int h = srcBitmap.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	/** Mixes 40% of a diagonal orange-to-purple gradient into the photo. */
	private Bitmap gradient() {
		int w = srcBitmap.getWidth();
		int h = srcBitmap.getHeight();
		int[] p = getSrcPixels();
		int from = Color.rgb(255, 140, 0);
		int to = Color.rgb(120, 0, 200);
		float amount = 0.4f;
		float span = Math.max(1, w + h - 2);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int idx = y * w + x;
				float t = (x + y) / span;
				int gr = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * t);
				int gg = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * t);
				int gb = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t);
				int c = p[idx];
				p[idx] = Color.argb(Color.alpha(c),
						(int) (Color.red(c) + (gr - Color.red(c)) * amount),
						(int) (Color.green(c) + (gg - Color.green(c)) * amount),
						(int) (Color.blue(c) + (gb - Color.blue(c)) * amount));
			}
		}
		return fromPixels(p);
	}

	/** Inverts every channel value above the middle, 128 and up. */
	private Bitmap solarise() {
		int[] p = getSrcPixels();
		for (int i = 0; i < p.length; i++) {
			int c = p[i];
			int r = Color.red(c);
			int g = Color.green(c);
			int b = Color.blue(c);
			p[i] = Color.argb(Color.alpha(c), r < 128 ? r : 255 - r, g < 128 ? g : 255 - g,
					b < 128 ? b : 255 - b);
		}
		return fromPixels(p);
	}

	/** Each pixel takes the colour of a random pixel up to DIFFUSE_RADIUS away. */
	private Bitmap diffuse() {
		int w = srcBitmap.getWidth();
		int h = srcBitmap.getHeight();
		int[] src = getSrcPixels();
		int[] p = new int[src.length];
		Random random = new Random(RANDOM_SEED);
		int range = DIFFUSE_RADIUS * 2 + 1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int sx = Math.min(w - 1, Math.max(0, x + random.nextInt(range) - DIFFUSE_RADIUS));
				int sy = Math.min(h - 1, Math.max(0, y + random.nextInt(range) - DIFFUSE_RADIUS));
				p[y * w + x] = src[sy * w + sx];
			}
		}
		return fromPixels(p);
	}

	/** Rounds each channel to one of POSTERISE_LEVELS evenly spaced values. */
	private Bitmap posterise() {
		int[] p = getSrcPixels();
		float step = 255f / (POSTERISE_LEVELS - 1);
		for (int i = 0; i < p.length; i++) {
			int c = p[i];
			p[i] = Color.argb(Color.alpha(c),
					(int) (Math.round(Color.red(c) / step) * step),
					(int) (Math.round(Color.green(c) / step) * step),
					(int) (Math.round(Color.blue(c) / step) * step));
		}
		return fromPixels(p);
	}

	/** Adds the same random amount to the three channels of each pixel. */
	private Bitmap noisy() {
		int[] p = getSrcPixels();
		Random random = new Random(RANDOM_SEED);
		for (int i = 0; i < p.length; i++) {
			int c = p[i];
			int n = random.nextInt(NOISE_AMOUNT * 2 + 1) - NOISE_AMOUNT;
			p[i] = Color.argb(Color.alpha(c), clamp(Color.red(c) + n),
					clamp(Color.green(c) + n), clamp(Color.blue(c) + n));
		}
		return fromPixels(p);
	}

	/**
	 * Scales down and back up: every block of the picture becomes the average colour of its
	 * pixels, so the photo looks pixelated.
	 */
	private Bitmap rescale() {
		int w = srcBitmap.getWidth();
		int h = srcBitmap.getHeight();
		int[] p = getSrcPixels();
		int block = Math.max(2, Math.min(w, h) / RESCALE_BLOCKS);
		for (int by = 0; by < h; by += block) {
			for (int bx = 0; bx < w; bx += block) {
				int ex = Math.min(w, bx + block);
				int ey = Math.min(h, by + block);
				long a = 0, r = 0, g = 0, b = 0;
				for (int y = by; y < ey; y++) {
					for (int x = bx; x < ex; x++) {
						int c = p[y * w + x];
						a += Color.alpha(c);
						r += Color.red(c);
						g += Color.green(c);
						b += Color.blue(c);
					}
				}
				int n = (ex - bx) * (ey - by);
				int avg = Color.argb((int) (a / n), (int) (r / n), (int) (g / n), (int) (b / n));
				for (int y = by; y < ey; y++) {
					for (int x = bx; x < ex; x++) {
						p[y * w + x] = avg;
					}
				}
			}
		}
		return fromPixels(p);
	}

	/**
	 * Grey relief: mid grey plus the brightness difference between the lower-right and upper-left
	 * neighbours (clamped at the edges).
	 */
	private Bitmap emboss() {
		int w = srcBitmap.getWidth();
		int h = srcBitmap.getHeight();
		int[] src = getSrcPixels();
		int[] p = new int[src.length];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int c1 = src[Math.max(0, y - 1) * w + Math.max(0, x - 1)];
				int c2 = src[Math.min(h - 1, y + 1) * w + Math.min(w - 1, x + 1)];
				int v = clamp(128 + luminance(c2) - luminance(c1));
				p[y * w + x] = Color.argb(Color.alpha(src[y * w + x]), v, v, v);
			}
		}
		return fromPixels(p);
	}

	private static int luminance(int c) {
		return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
	}
}
