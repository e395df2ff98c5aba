package com.ralvonia.smartess.video.maker.image.editor.pakage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

import com.ralvonia.smartess.video.maker.image.editor.utils.Utils;

/**
 * Finger drawing over the photo. Finished lines are kept in the view's own bitmap, which starts
 * filled with the background colour given to the constructor (0 keeps it transparent, so the photo
 * shows through). The eraser clears pixels of that bitmap only, so it removes drawn lines and never
 * the photo beneath.
 */
public class DrawingView extends View {

	/** Smallest finger movement, in pixels, that adds a segment to the line. */
	private static final float TOUCH_TOLERANCE = 4;

	int bgColor;
	Bitmap mBitmap;
	Canvas mCanvas;
	Path mPath;
	Paint mPaint;
	Paint mBitmapPaint;
	boolean isEraser = false;
	float mX, mY;

	public DrawingView(Context context, int bgColor) {
		super(context);
		this.bgColor = bgColor;
		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Utils.color);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(Utils.STROKE_WIDTH);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawColor(bgColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		// The eraser works straight on mBitmap while the finger moves; drawing its CLEAR path here
		// would punch through the whole window.
		if (!isEraser) {
			canvas.drawPath(mPath, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - mX) >= TOUCH_TOLERANCE || Math.abs(y - mY) >= TOUCH_TOLERANCE) {
				// Curves through the midpoints keep the line smooth.
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
				if (isEraser) {
					mCanvas.drawPath(mPath, mPaint);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(x, y);
			mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}

	/** index picks the width from Utils.mstrokeWidth; it applies to the eraser too. */
	public void setStroke(int index) {
		mPaint.setStrokeWidth(Utils.mstrokeWidth[index]);
	}

	/**
	 * index follows Utils.mpaintColor. 0 is the eraser, which clears drawn pixels; the others draw
	 * in that colour resource.
	 */
	public void setPaintColor(int index) {
		if (index == 0) {
			isEraser = true;
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		} else {
			isEraser = false;
			mPaint.setXfermode(null);
			mPaint.setColor(ContextCompat.getColor(getContext(), Utils.mpaintColor[index]));
		}
	}
}
