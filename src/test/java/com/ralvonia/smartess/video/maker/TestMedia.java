package com.ralvonia.smartess.video.maker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Files the tests place in external storage, as a user's device would hold them. */
public final class TestMedia {

	private TestMedia() {
	}

	/** The app folder, external storage's VideoMaker. */
	public static File appDir() {
		return new File(Environment.getExternalStorageDirectory(), "VideoMaker");
	}

	/** Writes a JPEG photo of the given size: left half in one colour, right half in another. */
	public static File photo(File file, int width, int height, int left, int right) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(left);
		Paint paint = new Paint();
		paint.setColor(right);
		canvas.drawRect(width / 2, 0, width, height, paint);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	/** A photo in the folder <storage>/<folder>, red and blue halves. */
	public static File photo(String folder, String name, int width, int height) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		return photo(new File(dir, name), width, height, Color.RED, Color.BLUE);
	}

	/** Runs ffmpeg, for media the tests need (videos, tones). */
	public static void ffmpeg(String... args) throws IOException, InterruptedException {
		String[] command = new String[args.length + 4];
		command[0] = "ffmpeg";
		command[1] = "-y";
		command[2] = "-loglevel";
		command[3] = "error";
		System.arraycopy(args, 0, command, 4, args.length);
		Process process = new ProcessBuilder(command).inheritIO().start();
		if (process.waitFor() != 0) {
			throw new IOException("ffmpeg failed");
		}
	}
}
