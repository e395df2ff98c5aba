/*
 * Holds app-link entries, each with a name, package and icon string, together with two static
 * lists. getLinkData and getAllLinkData return those lists, and the matching setters replace them
 * wholesale.
 */
package com.ralvonia.smartess.video.maker.activity;

import java.util.ArrayList;

public class ExitItem {

	public static class AllLinkData {
		String AppName = "";
		String PkgName = "";
		String AppIcon = "";
		/**
		 * Static, so both lists are shared across the process; the setters swap the reference, and
		 * a list obtained earlier stops reflecting later sets.
		 */
		public static ArrayList<AllLinkData> front_link_data = new ArrayList<ExitItem.AllLinkData>();
		public static ArrayList<AllLinkData> Exit_link_data = new ArrayList<ExitItem.AllLinkData>();

		public static ArrayList<AllLinkData> getLinkData() {
			return front_link_data;
		}

		public static ArrayList<AllLinkData> getAllLinkData() {
			return Exit_link_data;
		}

		public static void setLinkData(ArrayList<AllLinkData> linkData) {
			front_link_data = linkData;
		}

		public static void setAllLinkData(ArrayList<AllLinkData> allLinkData) {
			Exit_link_data = allLinkData;
		}

		public String getAppIcon() {
			return AppIcon;
		}

		public String getAppName() {
			return AppName;
		}

		public String getPkgName() {
			return PkgName;
		}

		public void setAppIcon(String appIcon) {
			AppIcon = appIcon;
		}

		public void setAppName(String appName) {
			AppName = appName;
		}

		public void setPkgName(String pkgName) {
			PkgName = pkgName;
		}
	}
}
