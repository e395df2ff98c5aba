package com.ralvonia.smartess.video.maker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * Settings kept in SharedPreferences, so they last across launches. init must run before any
 * other call; the application class Extend does it when the app starts.
 */
public class PreferenceManager {

	private static SharedPreferences mPreferences;

	public static void init(Context mContext) {
		mPreferences = mContext.getSharedPreferences("video_maker_preferences", Context.MODE_PRIVATE);
	}

	public static void setisMusic(boolean isMusic) {
		mPreferences.edit().putBoolean("isMusic", isMusic).apply();
	}

	public static boolean getisMusic() {
		return mPreferences.getBoolean("isMusic", false);
	}

	/**
	 * Nothing sets the mode yet and every frame AlbumArrange writes is square, so this gives
	 * "square" until a mode is stored.
	 */
	public static String getImageMode() {
		return mPreferences.getString("imageMode", "square");
	}

	public static void setCounter(int counter) {
		mPreferences.edit().putInt("counter", counter).apply();
	}

	public static void setCropIndex(int cropIndex) {
		mPreferences.edit().putInt("cropIndex", cropIndex).apply();
	}

	public static void setIndexId(int indexId) {
		mPreferences.edit().putInt("indexId", indexId).apply();
	}

	/**
	 * 0 until a version is stored, so the first launch never matches a real version code.
	 */
	public static int getVersion() {
		return mPreferences.getInt("version", 0);
	}

	public static void setVerion(int version) {
		mPreferences.edit().putInt("version", version).apply();
	}

	public static int getBackgroundColor() {
		return mPreferences.getInt("backgroundColor", Color.BLACK);
	}
}
