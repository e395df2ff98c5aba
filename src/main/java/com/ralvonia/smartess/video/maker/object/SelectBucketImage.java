package com.ralvonia.smartess.video.maker.object;

import java.util.ArrayList;

/**
 * The images of one gallery bucket and how many of them are selected.
 */
public class SelectBucketImage {

	public String bucketid;
	public ArrayList<AlbumImageSelect> images;
	public int count;
}
