/*
 * Holds one photo's content URI, the item GridViewAdapter lists and selects by.
 */
package com.ralvonia.smartess.video.maker.newalbum;

import android.net.Uri;

public class GridViewFile {

	public Uri imgUri;	

	public GridViewFile(Uri imgUri) {
		this.imgUri = imgUri;		
	}

	public Uri getFile_imgUri() {
		return imgUri;
	}
}
