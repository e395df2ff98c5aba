/*
 * Holds the editor's shared static state: parallel lookup tables for tool, crop, color and stroke
 * cells, the font names with their asset paths, and the working bitmaps other classes read and
 * replace. Arrays meant to be read together have equal lengths, so the same index picks matching
 * entries. Examples are cropArr with cropArrRes, and mDrawColor, mpaintColor, mStrokeSizer and
 * mstrokeWidth, all with 7 entries.
 */
package com.ralvonia.smartess.video.maker.image.editor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

import com.ralvonia.smartess.video.maker.R;

public class Utils {
	public static int color= Color.GREEN;
	public static String []fontNames;
	public static String[] fontArray;
	/**
	 * Builds a new Typeface from the first entry of fontArray on every call, so callers that need
	 * it often should keep the result.
	 */
	public static Typeface getTypeface(Context mContext) 
	{

		
		return Typeface.createFromAsset(mContext.getAssets(), "font/CherrySwash-Regular.otf");
	}
	
	public static float STROKE_WIDTH=5f;
	public static float ERASER_WIDTH=5f;
	public static String [] cropArr={"Custom", "Square", " 2:3 ", " 3:2 ", " 3:4 ", " 3:5 "," 4:5 "};
	public static int[] cropArrRes={R.drawable.btn_custom, R.drawable.btn_square, R.drawable.btn_23,R.drawable.btn_32,R.drawable.btn_34,R.drawable.btn_35,R.drawable.btn_45};
	public static int[] thumbposition={8,10,0,1,2,3,4,5,13};
	public static Integer[] mThumbResId = {R.drawable.btn_draw_button, R.drawable.btn_text_button, R.drawable.btn_effect_button ,R.drawable.btn_crop_button,R.drawable.btn_orientation_button,R.drawable.btn_brightness_button,R.drawable.btn_contrast_button,R.drawable.btn_saturation_button,R.drawable.btn_focus_button};
	
	    public static Integer[] mDrawColor = {R.drawable.ic_eraser,R.drawable.ic_red_color, R.drawable.ic_sky_color, R.drawable.ic_green_color ,R.drawable.ic_blue_color,R.drawable.ic_pink_color,R.drawable.ic_yellow_color};
	    /**
	     * Index 0 holds 0 rather than a color resource, so code reading this table must treat the
	     * first position apart from the colors.
	     */
	    public static int[] mpaintColor = {0,R.color.draw_red, R.color.draw_skyblue, R.color.draw_grennlight ,R.color.draw_blue,R.color.draw_pink,R.color.draw_yellow};
	    public static	Integer[] mStrokeSizer = {R.drawable.ic_stroke_01,R.drawable.ic_stroke_02, R.drawable.ic_stroke_03, R.drawable.ic_stroke_04 ,R.drawable.ic_stroke_05,R.drawable.ic_stroke_06,R.drawable.ic_stroke_07};
	    /**
	     * Widths rise by 10 from 5 to 65, one per mStrokeSizer icon at the same index.
	     */
	    public static int []mstrokeWidth={5,15,25,35,45,55,65};
	    /**
	     * Both start null; RotationAdjust reads tempbitmap and fails if nothing has set it.
	     */
	    public static	Bitmap bmp,tempbitmap;
			
	/**
	 * Uses the system display density and drops the fraction: 56 dp at density 2.625 gives 147 px,
	 * and 76 dp gives 199.5, stored as 199.
	 */
	public static int dpToPx(int dp) {
		float density = Resources.getSystem().getDisplayMetrics().density;

		return (int) (dp * density);
	}
	
	  /**
	   * Runs once when the class loads; the trailing comma in fontArray adds no element, so both
	   * arrays hold 6 entries paired by index.
	   */
	  static
	  {
		  fontNames=new String[]{"Cherry Swash","Double Bubble","Hamburgers","Hello Kawaii","Jennings","Harrington"};
		  fontArray=new String[]{"font/CherrySwash-Regular.otf","font/Double_Bubble_shadow.otf","font/hamburgers.ttf","font/HelloKawaii.ttf","font/jennings.ttf","font/harington.ttf",};
	  }
	
}
