/*
 * Draggable, resizable text block like DragableMultilineTextObject, but it starts black. The text
 * sits at text_x/text_y, initially the canvas centre, and is laid out with one TextPaint on each
 * draw. draw saves the padded bounds in tempRect and the lower-right corner in twidth/theight.
 * drawRect paints the white frame and resize handle there and assigns rect, and handleTouch uses
 * rect to choose between resizing and moving. A press therefore needs drawRect to have run at
 * least once.
 */
package com.ralvonia.smartess.video.maker.image.editor.pakage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.image.editor.utils.Utils;

public class EditDragableMultilineTextObject {

	Context ctx;
	int Width, Height;
	/**
	 * dx and dy store the press offset from the text origin, so dragging moves the block without
	 * it jumping under the finger.
	 */
	int text_x = 0, text_y = 0, dx = 0, dy = 0;
	float textSize = 80;
	TextPaint mTextPaint = null;
	Rect tempRect = new Rect();
	Rect textRect = new Rect();
	Path path;
	boolean isTextTouched = false;
	String typeString = "Type...";
	int txtColor = Color.BLACK;
	int scaleX = 1, scaleY = 1;
	Paint transparentPaint;
	Bitmap resize;
	/**
	 * All three come from one dimension. The handle's hit square extends that far on each side of
	 * the lower-right corner, and the handle bitmap starts that far up and left of the corner.
	 */
	int rotateSize = 0, rectPlus = 0, rectMinus = 0;
	boolean moveflag = true;
	int twidth = 0, theight = 0;
	boolean isActionMove = false;
	boolean isRectTouch = false;
	int rX, rY;
	Rect rect;

	public EditDragableMultilineTextObject(Context context, int w, int h) {

		ctx = context;
		Width = w;
		Height = h;

		mTextPaint = new TextPaint();
		mTextPaint.setTypeface(Typeface.SANS_SERIF);  
		mTextPaint.setSubpixelText(true);
		mTextPaint.setTextSize(textSize);
		mTextPaint.setColor(txtColor);
		transparentPaint = new Paint();
		transparentPaint.setColor(Color.WHITE);
		transparentPaint.setStyle(Paint.Style.STROKE);
		transparentPaint.setStrokeWidth(5);
		text_x = Width / 2;
		text_y = Height / 2; // initial position

		resize = BitmapFactory.decodeResource(context.getResources(), R.drawable.resize_unpresed54);
		rotateSize = (int) context.getResources().getDimension(R.dimen.text_rotate_position);
		rectPlus = (int) context.getResources().getDimension(R.dimen.text_rotate_position);
		rectMinus = (int) context.getResources().getDimension(R.dimen.text_rotate_position);

	}

	public void setTextSize(float sz) {
		textSize = sz;
		mTextPaint.setTextSize(textSize);
	}

	public void setTextColor(int color) {
		mTextPaint.setColor(color);
	}

	public void setTextTypeface(int typeposition) {

		Typeface tf = Typeface.createFromAsset(ctx.getAssets(), Utils.fontArray[typeposition]);
		if (tf != null) {
			mTextPaint.setTypeface(tf);
		}

	}

	public void draw(Canvas canvas) {

		if (mTextPaint != null) {
			// The layout is rebuilt on every draw and wraps at the canvas's right edge.
			DynamicLayout mTextLayout = new DynamicLayout(typeString, mTextPaint, Math.max(Width - text_x, 0), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.2f, false);
			canvas.save();
			canvas.translate(text_x, text_y);
			mTextLayout.draw(canvas);
			// The right edge is the unwrapped line width plus text_x, limited to the canvas width,
			// and the bottom is the laid-out height plus text_y. For example, text_y 900 and a 200
			// px tall layout give theight 1100.
			twidth = (int) DynamicLayout.getDesiredWidth(typeString, mTextPaint) + text_x;
			if (twidth > Width)
				twidth = Width;
			theight = mTextLayout.getHeight() + text_y;
			tempRect.set(text_x - 5, text_y - 5, twidth + 5, theight + 5);
			canvas.restore();
		}
	}

	public void drawRect(Canvas canvas) {
		canvas.drawRoundRect(new RectF(tempRect), 10, 10, transparentPaint);
		// rect is rebuilt on each framed draw, so it follows the corner as the text moves or
		// grows.
		rect = new Rect(twidth - rectMinus, theight - rectMinus, twidth + rectPlus, theight + rectPlus);

		Paint p = new Paint();
		p.setColor(Color.TRANSPARENT);
		canvas.drawRect(rect, p);

		Matrix handleMatrix = new Matrix(); // resize bitmap
		handleMatrix.postTranslate(twidth - rotateSize, theight - rotateSize);
		canvas.drawBitmap(resize, handleMatrix, null);
	}

	public boolean grab(int touchX, int touchY) {
		return isRectTouch || tempRect.contains(touchX, touchY);
	}

	public void handleTouch(MotionEvent event) {

		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press on the handle sets isRectTouch and lifting the finger clears it, so grab()
			// reaches outside the box only during a resize.
			if (rect.contains(x, y)) {
				isRectTouch = true;
				rX = x;
				rY = y;
			} else {
				isRectTouch = false;
			}

			// A hit starts a drag or, if the handle was hit, a resize. A miss clears isTextTouched
			// and falls through to the later cases, which then change nothing because both flags
			// are false.
			if (grab(x, y)) {
				dx = (int) event.getX() - text_x;
				dy = (int) event.getY() - text_y;
				isTextTouched = true;
				break;
			}
			isTextTouched = false;
			// falls through
		case MotionEvent.ACTION_UP:
			if (isTextTouched) {
				isActionMove = false;
			}
			// falls through
		case MotionEvent.ACTION_MOVE:
			// The size moves in fixed 1.5 steps per event, not by distance. If x or y rose since
			// the last step the text grows, otherwise if either fell it shrinks; rX/rY then
			// advance to the new point.
			if (isRectTouch) {
				if ((x > rX) || (y > rY)) {
					setTextSize(textSize + 1.5f);
					rX = x;
					rY = y;
				} else {
					if (x < rX || y < rY) {
						setTextSize(textSize - 1.5f);
						rX = x;
						rY = y;
					}
				}
			} else if (isTextTouched) {
				isActionMove = true;
				text_x = (int) (event.getX() - dx);
				text_y = (int) (event.getY() - dy);
			}
			// The up event has already passed through the resize or drag block above, so its
			// position is applied once before resize mode is cleared.
			if (event.getAction() == MotionEvent.ACTION_UP)
				isRectTouch = false;
			break;
		default:
			break;
		}
	}
}
