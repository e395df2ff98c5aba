package com.ralvonia.smartess.video.maker.utils;

import android.content.res.Resources;

import com.ralvonia.smartess.video.maker.object.AlbumImageSelect;
import com.ralvonia.smartess.video.maker.object.SelectBucketImage;

import java.util.ArrayList;

/**
 * Shared static state for the album, arrange and slideshow screens. MainActivity clears the lists
 * on every return to its screen.
 */
public class Utils {

	/**
	 * One entry per gallery bucket, in the order AlbumNew.getMedia reads them.
	 */
	public static ArrayList<SelectBucketImage> bucketImages = new ArrayList<SelectBucketImage>();
	public static ArrayList<AlbumImageSelect> selectImageList = new ArrayList<AlbumImageSelect>();
	public static ArrayList<Integer> cropSelection = new ArrayList<Integer>();
	/**
	 * -1 means no filter.
	 */
	public static int filterIndex = -1;
	/**
	 * null means no theme.
	 */
	public static String themeName = null;
	public static int width;

	/**
	 * This scales by the system display density and truncates toward zero, so 76 dp at density
	 * 2.75 gives 209 px.
	 */
	public static int dpToPx(int dp) {
		float density = Resources.getSystem().getDisplayMetrics().density;

		return (int) (dp * density);
	}

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
}
