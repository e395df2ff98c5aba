/*
 * Application subclass that initializes PreferenceManager when the process starts and keeps static
 * album state shared across screens. Final_Selected_Image holds the content URI strings of picked
 * photos, which GridViewAdapter checks and appends to.
 */
package com.ralvonia.smartess.video.maker.newalbum;

import android.app.Application;

import com.ralvonia.smartess.video.maker.utils.PreferenceManager;

import java.util.ArrayList;

public class Extend extends Application {
	
	public static String Temp_URL;
	public static int Temp_Position;
	public static ArrayList<String> Final_Selected_Image = new ArrayList<String>();	
	public static ArrayList<String> Final_POS = new ArrayList<String>();
	public static boolean updateOnGrid=false;

	@Override
	public void onCreate() {
		super.onCreate();
		PreferenceManager.init(this);
	}
}
