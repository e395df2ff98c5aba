/*
 * Transforms the shared working bitmap Utils.tempbitmap and sets crop aspect ratios on a
 * CropImageView. flipImage and RotateBitmap both read Utils.tempbitmap, so it must be set before
 * either is called. They return the transformed bitmap without writing it back, and return null
 * for an unknown code.
 */
package com.ralvonia.smartess.video.maker.image.editor.pakage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.edmodo.cropper.CropImageView;
import com.ralvonia.smartess.video.maker.image.editor.utils.Utils;

public class RotationAdjust {
	
	Context mContext;
	public RotationAdjust(Context context) {
		this.mContext=context;
	}
	/**
	 * Rotate and flip codes share the values 1 and 2; each pair is compared only within its own
	 * method.
	 */
	public static final int ROTATE_RIGHT = 1;
	public static final int ROTATE_LEFT = 2;
	public static final int FLIP_VERTICAL=1;
	public static final int FLIP_HORIZONTAL=2;
	
	/**
	 * Using the same value for both sides gives a 1:1 square ratio.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	
	public Bitmap flipImage(int Affect)
	{
		Matrix matrix = new Matrix();
		
		// A scale of -1 on y mirrors top to bottom; -1 on x mirrors left to right.
		if(Affect == FLIP_VERTICAL)
		matrix.preScale(1, -1);
		
		else if(Affect == FLIP_HORIZONTAL)
		matrix.preScale(-1, 1);
		
		else return null;
		
		// Filtering smooths the output; the size is unchanged because a mirror keeps both
		// dimensions.
		return Bitmap.createBitmap(Utils.tempbitmap, 0, 0, Utils.tempbitmap.getWidth(), Utils.tempbitmap.getHeight(), matrix, true);
		
	}
	
	
	public static Bitmap RotateBitmap(int Affect_R)
	{
		
		Matrix matrix = new Matrix();
		// A quarter turn swaps the dimensions: a 400 by 300 source yields a 300 by 400 bitmap.
		if(Affect_R == ROTATE_RIGHT)
		matrix.postRotate(90);
		
		else if(Affect_R == ROTATE_LEFT)
		matrix.postRotate(-90);
		
		else return null;
		return Bitmap.createBitmap(Utils.tempbitmap, 0, 0, Utils.tempbitmap.getWidth(), Utils.tempbitmap.getHeight(), matrix, true);
		
	}
	
	
	/**
	 * ratioType follows the order of Utils.cropArr, so 0 frees the crop box and 1 to 6 lock it to
	 * square, 2:3, 3:2, 3:4, 3:5 and 4:5; values without a case leave the view as it was.
	 */
	public static void cropView(int ratioType,CropImageView croppedView)
	{
		
		switch (ratioType) 
		{
			case 0:
				croppedView.setFixedAspectRatio(false);
				break;
			case 1:	
				croppedView.setFixedAspectRatio(true);
				croppedView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);
				break;
			case 2:
				croppedView.setFixedAspectRatio(true);
				croppedView.setAspectRatio(2,3);
				break;
			case 3:
				croppedView.setFixedAspectRatio(true);
				croppedView.setAspectRatio(3,2);
				break;
			case 4:
				croppedView.setFixedAspectRatio(true);
				croppedView.setAspectRatio(3,4);
				break;
			case 5:
				croppedView.setFixedAspectRatio(true);
				croppedView.setAspectRatio(3,5);
				break;
			case 6:
				croppedView.setFixedAspectRatio(true);
				croppedView.setAspectRatio(4,5);	
				break;
			case 8:
				croppedView.setFixedAspectRatio(true);
				croppedView.setAspectRatio(4,5);
				break;
			default:
				break;
		}
	
	}

}
