package com.ralvonia.smartess.video.maker.newalbum;

/**
 * The chosen music file and its trim points in milliseconds.
 */
public class VideoPlayerState {

	private String filename;
	private int start;
	private int stop;

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setStop(int stop) {
		this.stop = stop;
	}
}
