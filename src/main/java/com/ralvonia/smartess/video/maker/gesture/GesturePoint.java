package com.ralvonia.smartess.video.maker.gesture;

/**
 * An immutable coordinate pair; both fields are final and set only here.
 */
public class GesturePoint {

	/**
	 * Horizontal component of this point
	 */
	public final float x;

	/**
	 * Vertical component of this point
	 */
	public final float y;

	public GesturePoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

}
