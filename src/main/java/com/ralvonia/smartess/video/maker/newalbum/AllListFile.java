package com.ralvonia.smartess.video.maker.newalbum;

import android.net.Uri;

/**
 * One row of the album folder list: the bucket, its cover image and the number of images in it.
 */
public class AllListFile {

	public String bucketId;
	public String bucketName;
	public int count;
	public int imgId;
	public Uri imgUri;
	public int folderSize;

	public AllListFile(String bucketId, String bucketName, int count, int imgId, Uri imgUri, int folderSize) {
		this.bucketId = bucketId;
		this.bucketName = bucketName;
		this.count = count;
		this.imgId = imgId;
		this.imgUri = imgUri;
		this.folderSize = folderSize;
	}

	public Uri getFile_imgUri() {
		return imgUri;
	}

	public String getFile_bucketName() {
		return bucketName;
	}

	public int get_Folder_Size() {
		return folderSize;
	}
}
