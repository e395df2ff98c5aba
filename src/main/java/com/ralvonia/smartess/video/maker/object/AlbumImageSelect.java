package com.ralvonia.smartess.video.maker.object;

import android.net.Uri;

/**
 * One gallery image of a bucket, with its MediaStore id and pixel size.
 */
public class AlbumImageSelect {

	public Uri imgUri;
	public int imgId;
	public int imgPos;
	public int width;
	public int height;
}
