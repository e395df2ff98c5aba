package com.ralvonia.smartess.video.maker.image.editor.pakage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

import com.ralvonia.smartess.video.maker.image.editor.utils.Utils;

/**
 * The Focus overlay. It covers the editor frame with a blurred copy of Utils.bmp (the frame
 * captured when Focus opened) and shows the sharp photo inside the focus area, a rectangle or a
 * circle, outlined until sethideRect(true). Both bitmaps are drawn at (0,0), so they line up with
 * the frame they were captured from. The overlay fills its parent; the width and height passed in
 * are the screen's and are not needed for drawing.
 */
public class drawCircle extends View {

	boolean isRect;
	boolean hideRect = false;
	Bitmap blurBitmap;
	Rect focusRect = new Rect();
	Paint sharpPaint;
	Paint outlinePaint;

	public drawCircle(Context context, int width, int height, boolean rect) {
		super(context);
		this.isRect = rect;
		// The shader paints the sharp capture in frame coordinates, so any shape drawn with it
		// shows exactly the photo beneath.
		sharpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		sharpPaint.setShader(new BitmapShader(Utils.bmp, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP));
		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint.setColor(Color.WHITE);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(3);
	}

	/**
	 * Returns a box-blurred copy of Utils.bmp: each pixel becomes the average of the square of
	 * side 2 * radius + 1 around it, clamped at the edges. The overlay keeps the copy as its
	 * background.
	 */
	public Bitmap fastblur(int radius) {
		Bitmap src = Utils.bmp;
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pix = new int[w * h];
		src.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		int div = radius * 2 + 1;

		// Horizontal pass: a running sum over the window, moved one pixel at a time.
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -radius; i <= radius; i++) {
				int c = pix[row + Math.min(w - 1, Math.max(0, i))];
				sa += c >>> 24;
				sr += (c >> 16) & 0xff;
				sg += (c >> 8) & 0xff;
				sb += c & 0xff;
			}
			for (int x = 0; x < w; x++) {
				tmp[row + x] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				int out = pix[row + Math.max(0, x - radius)];
				int in = pix[row + Math.min(w - 1, x + radius + 1)];
				sa += (in >>> 24) - (out >>> 24);
				sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				sb += (in & 0xff) - (out & 0xff);
			}
		}

		// Vertical pass over the horizontal result.
		for (int x = 0; x < w; x++) {
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -radius; i <= radius; i++) {
				int c = tmp[Math.min(h - 1, Math.max(0, i)) * w + x];
				sa += c >>> 24;
				sr += (c >> 16) & 0xff;
				sg += (c >> 8) & 0xff;
				sb += c & 0xff;
			}
			for (int y = 0; y < h; y++) {
				pix[y * w + x] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				int out = tmp[Math.max(0, y - radius) * w + x];
				int in = tmp[Math.min(h - 1, y + radius + 1) * w + x];
				sa += (in >>> 24) - (out >>> 24);
				sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				sb += (in & 0xff) - (out & 0xff);
			}
		}

		blurBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		blurBitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return blurBitmap;
	}

	/** Sets the focus area to w by h at (x, y); the circle is the largest one centred in it. */
	public void setRect(int x, int y, int w, int h) {
		focusRect.set(x, y, x + w, y + h);
		invalidate();
	}

	/** true hides the outline, so a capture shows only the photo. */
	public void sethideRect(boolean hide) {
		hideRect = hide;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(blurBitmap, 0, 0, null);
		if (isRect) {
			canvas.drawRect(focusRect, sharpPaint);
			if (!hideRect) {
				canvas.drawRect(focusRect, outlinePaint);
			}
		} else {
			float radius = Math.min(focusRect.width(), focusRect.height()) / 2f;
			canvas.drawCircle(focusRect.exactCenterX(), focusRect.exactCenterY(), radius, sharpPaint);
			if (!hideRect) {
				canvas.drawCircle(focusRect.exactCenterX(), focusRect.exactCenterY(), radius,
						outlinePaint);
			}
		}
	}
}
