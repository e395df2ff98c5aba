package com.ralvonia.smartess.video.maker.image.editor.pakage;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Touch handling for the Focus tool. One finger moves matrix, two fingers scale it about their
 * midpoint. The editor shows matrix on the guide image iview, and each change sets the focus area
 * of drawcircle from the matrix the same way the Focus buttons do: translation for the corner,
 * scale times the guide's size for width and height. iview and drawcircle must be set before the
 * first touch.
 */
public class FocusTouch {

	public static Matrix matrix = new Matrix();
	public static ImageView iview;
	public static drawCircle drawcircle;

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/** Two fingers closer than this, in pixels, are too close to scale from. */
	static final float MIN_SPACING = 10f;
	static final long FADE_DURATION = 1000;

	static int mode = NONE;
	/** matrix as it was when the current drag or pinch began. */
	static Matrix savedMatrix = new Matrix();
	static PointF start = new PointF();
	static PointF mid = new PointF();
	static float oldDist = 1f;

	public static void touchstart(View v, MotionEvent event) {
		// A new touch brings the guide back in case it faded out.
		iview.animate().cancel();
		iview.setAlpha(1f);
		savedMatrix.set(matrix);
		start.set(event.getX(), event.getY());
		mode = DRAG;
	}

	public static void touchmove(View v, MotionEvent event) {
		if (mode == DRAG) {
			matrix.set(savedMatrix);
			matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
		} else if (mode == ZOOM) {
			float newDist = spacing(event);
			if (newDist > MIN_SPACING) {
				matrix.set(savedMatrix);
				float scale = newDist / oldDist;
				matrix.postScale(scale, scale, mid.x, mid.y);
			}
		}
		float[] values = new float[9];
		matrix.getValues(values);
		drawcircle.setRect((int) values[Matrix.MTRANS_X], (int) values[Matrix.MTRANS_Y],
				(int) (values[Matrix.MSCALE_X] * iview.getWidth()),
				(int) (values[Matrix.MSCALE_Y] * iview.getHeight()));
	}

	public static void touchup(View v, MotionEvent event) {
		mode = NONE;
		animFadeOut();
	}

	public static void pointerDown(View v, MotionEvent event) {
		oldDist = spacing(event);
		if (oldDist > MIN_SPACING) {
			savedMatrix.set(matrix);
			mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			mode = ZOOM;
		}
	}

	public static void pointerup(View v, MotionEvent event) {
		mode = NONE;
	}

	/** Fades the guide image out, leaving only the focus area to see. */
	public static void animFadeOut() {
		iview.animate().alpha(0f).setDuration(FADE_DURATION);
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
