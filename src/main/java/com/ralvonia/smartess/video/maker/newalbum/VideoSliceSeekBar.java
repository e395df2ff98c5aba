package com.ralvonia.smartess.video.maker.newalbum;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Trim bar for a piece of music: a line with two thumbs that mark the kept range, and a marker
 * for the playing position. Values are in the same unit as the max value (milliseconds in
 * SlideshowMakerActivity). Setting a value or dragging a thumb reports both thumb values to the
 * listener.
 */
public class VideoSliceSeekBar extends View {
	private static final int SELECT_THUMB_NON = 0;
	private static final int SELECT_THUMB_LEFT = 1;
	private static final int SELECT_THUMB_RIGHT = 2;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int screenSize;
	private int maxValue = 100;
	private int thumbSliceLeftValue = 0;
	private int thumbSliceRightValue = 100;
	private int selectedThumb = SELECT_THUMB_NON;
	private boolean blocked;
	private boolean isVideoStatusDisplay;
	private int videoStatusValue;
	private SeekBarChangeListener scl;

	public VideoSliceSeekBar(Context context) {
		super(context);
		screenSize = getResources().getDisplayMetrics().widthPixels;
	}

	public VideoSliceSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenSize = getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The screen width sizes the thumbs and the line.
	 */
	public void setScreenSize(int width) {
		screenSize = width;
		requestLayout();
		invalidate();
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		valuesChanged();
	}

	public void setLeftProgress(int progress) {
		thumbSliceLeftValue = progress;
		valuesChanged();
	}

	public void setRightProgress(int progress) {
		thumbSliceRightValue = progress;
		valuesChanged();
	}

	/** Redraws and reports both thumb values to the listener. */
	private void valuesChanged() {
		invalidate();
		if (scl != null)
			scl.SeekBarValueChanged(thumbSliceLeftValue, thumbSliceRightValue);
	}

	public int getLeftProgress() {
		return thumbSliceLeftValue;
	}

	public int getRightProgress() {
		return thumbSliceRightValue;
	}

	/**
	 * 1 while the left thumb is dragged, 2 while the right one is, 0 otherwise.
	 */
	public int getSelectedThumb() {
		return selectedThumb;
	}

	/**
	 * A blocked bar ignores touches.
	 */
	public void setSliceBlocked(boolean isBlocked) {
		blocked = isBlocked;
		invalidate();
	}

	/**
	 * Shows the playing marker at the given value.
	 */
	public void videoPlayingProgress(int progress) {
		isVideoStatusDisplay = true;
		videoStatusValue = progress;
		invalidate();
	}

	public void removeVideoStatusThumb() {
		isVideoStatusDisplay = false;
		invalidate();
	}

	public void setSeekBarChangeListener(SeekBarChangeListener scl) {
		this.scl = scl;
	}

	private int getThumbRadius() {
		return screenSize / 36;
	}

	private int valueToX(int value) {
		int pad = getThumbRadius();
		return pad + (int) ((long) value * (getWidth() - 2 * pad) / maxValue);
	}

	private int xToValue(int x) {
		int pad = getThumbRadius();
		int value = (int) ((long) (x - pad) * maxValue / (getWidth() - 2 * pad));
		return Math.max(0, Math.min(maxValue, value));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(2 * getThumbRadius() + getPaddingTop()
				+ getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int radius = getThumbRadius();
		int centerY = getHeight() / 2;
		int leftX = valueToX(thumbSliceLeftValue);
		int rightX = valueToX(thumbSliceRightValue);
		float half = radius / 4f;

		// whole line
		paint.setColor(Color.parseColor("#fad7c4"));
		canvas.drawRect(radius, centerY - half, getWidth() - radius, centerY
				+ half, paint);

		// selected range
		paint.setColor(Color.parseColor("#f96a1b"));
		canvas.drawRect(leftX, centerY - half, rightX, centerY + half, paint);

		// thumbs
		canvas.drawCircle(leftX, centerY, radius, paint);
		canvas.drawCircle(rightX, centerY, radius, paint);

		// playing marker
		if (isVideoStatusDisplay) {
			int statusX = valueToX(videoStatusValue);
			paint.setColor(Color.WHITE);
			canvas.drawRect(statusX - half / 2, centerY - radius, statusX
					+ half / 2, centerY + radius, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (blocked)
			return true;
		int x = (int) event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb is taken; when both sit together, a touch on their right takes
			// the right one so they can be pulled apart.
			int leftX = valueToX(thumbSliceLeftValue);
			int rightX = valueToX(thumbSliceRightValue);
			int leftDistance = Math.abs(x - leftX);
			int rightDistance = Math.abs(x - rightX);
			if (leftDistance < rightDistance
					|| (leftDistance == rightDistance && x <= leftX))
				selectedThumb = SELECT_THUMB_LEFT;
			else
				selectedThumb = SELECT_THUMB_RIGHT;
			break;
		case MotionEvent.ACTION_MOVE:
			int value = xToValue(x);
			if (selectedThumb == SELECT_THUMB_LEFT)
				thumbSliceLeftValue = Math.min(value, thumbSliceRightValue);
			else if (selectedThumb == SELECT_THUMB_RIGHT)
				thumbSliceRightValue = Math.max(value, thumbSliceLeftValue);
			else
				break;
			valuesChanged();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selectedThumb = SELECT_THUMB_NON;
			break;
		}
		return true;
	}

	public interface SeekBarChangeListener {
		void SeekBarValueChanged(int leftThumb, int rightThumb);
	}
}
