package com.ralvonia.smartess.video.maker.object;

import android.net.Uri;

/**
 * One gallery bucket with the image used as its cover.
 */
public class GallaryAlbum {

	public String bucketName;
	public String bucketId;
	public Uri imgUri;
	public int imgId;
	public int count;
}
