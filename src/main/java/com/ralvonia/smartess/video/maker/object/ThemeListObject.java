package com.ralvonia.smartess.video.maker.object;

/**
 * One theme in the slideshow theme list: its display name and the file:// URL of its thumbnail.
 */
public class ThemeListObject {

	public String themeName;
	public String themeUrl;
}
