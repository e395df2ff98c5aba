package com.ralvonia.smartess.video.maker.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class BitmapCompression {

	/**
	 * The largest power of two that keeps both decoded sides at or above the requested size. For
	 * example a 4000x3000 image with 720x720 requested gives 4, decoding at 1000x750.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Turns the bitmap upright by the file's EXIF orientation. The bitmap is returned as is when
	 * it is already upright or the EXIF data cannot be read.
	 */
	public static Bitmap adjustImageOrientation(File f, Bitmap image) {
		try {
			ExifInterface exif = new ExifInterface(f.getAbsolutePath());
			int rotate = getRotation(exif);
			if (rotate != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(rotate);
				image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Scales the source until it covers newWidth x newHeight, keeping its aspect ratio, and crops
	 * the overflow equally from both sides. A 400x300 source cropped to 200x200 is scaled to
	 * 267x200 and loses about 33 px on the left and right.
	 */
	public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		float xScale = (float) newWidth / sourceWidth;
		float yScale = (float) newHeight / sourceHeight;
		float scale = Math.max(xScale, yScale);

		float scaledWidth = scale * sourceWidth;
		float scaledHeight = scale * sourceHeight;

		float left = (newWidth - scaledWidth) / 2;
		float top = (newHeight - scaledHeight) / 2;

		RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

		Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(source, null, targetRect, null);

		return dest;
	}

	/**
	 * The rotation that turns the photo behind a MediaStore content URI upright, read from the
	 * EXIF data of its file. Gives null when the photo is already upright or cannot be read.
	 */
	public static Matrix adjustImageOrientationMatrix(Context context, Uri uri) {
		Matrix matrix = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				ExifInterface exif = new ExifInterface(cursor.getString(0));
				int rotate = getRotation(exif);
				if (rotate != 0) {
					matrix = new Matrix();
					matrix.postRotate(rotate);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return matrix;
	}

	/**
	 * Degrees clockwise for the EXIF orientation. Mirrored orientations are not handled and give 0.
	 */
	private static int getRotation(ExifInterface exif) {
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
		}
	}
}
