/*
 * Static helpers shared by the activities: a network check, the app folder path on external
 * storage, and a timing value chosen from a duration in seconds. width, height and bitmap are
 * public static fields that other code reads and writes directly.
 */
package com.ralvonia.smartess.video.maker.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.ralvonia.smartess.video.maker.R;

public class Utils {

	public static int width;
	public static int height;
	public static Bitmap bitmap = null;

	/**
	 * Mobile is checked before wifi, and a network that is only connecting counts as connected. A
	 * missing ConnectivityManager or any exception returns false.
	 */
	public static boolean isInternetConnected(Context mContext) {
		boolean mobileNwInfo = false;
		boolean wifiNwInfo = false;
		try {
			ConnectivityManager connect = (ConnectivityManager) mContext.
					getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connect != null) {
				NetworkInfo resultMobile = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo resultWifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (resultMobile != null && resultMobile.isConnectedOrConnecting()) {
                    mobileNwInfo = true;
                    return mobileNwInfo;
                }
                if (resultWifi != null && resultWifi.isConnectedOrConnecting()) {
                    wifiNwInfo = true;
                    return wifiNwInfo;
                }
                return false;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds the same root path that MainActivity uses for its app folder.
	 */
	public static String getPath(Context mContext) {
		return Environment.getExternalStorageDirectory().getPath()
				+ "/"
				+ mContext.getResources().getString(R.string.flexible_app_folder_name);
	}

	public static float getTransCut(String userSec) {
		// userSec must be an integer string, or parseInt throws NumberFormatException. Longer
		// durations give smaller values, for example "2" gives 5, "6" gives 1, "12" gives 0.5, and
		// 26 or more gives 0.1.
		float value = 0, sec = Integer.parseInt(userSec);
		if (sec < 3) {
			value = 5;
		} else if (sec < 5) {
			value = 2;
		} else if (sec < 8) {
			value = 1;
		} else if (sec < 11) {
			value = .8f;
		} else if (sec < 16) {
			value = .5f;
		} else if (sec < 21) {
			value = .3f;
		} else if (sec < 26) {
			value = .2f;
		} else {
			value = .1f;
		}

		return value;
	}

}
