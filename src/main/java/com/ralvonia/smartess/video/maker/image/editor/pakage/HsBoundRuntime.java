/*
 * Builds the small tappable cells of the image editor's tool strips. Each method wraps one
 * ImageView in a centered LinearLayout, taking the drawable by index from a static Utils array. It
 * tags the clickable view with that index, makes the Context its click listener and appends a view
 * to the caller's list. The caller adds the returned layout to its own container and can use the
 * list to reach the cells later. The Context must implement View.OnClickListener, and each index
 * must fall inside its Utils array.
 */
package com.ralvonia.smartess.video.maker.image.editor.pakage;

import android.content.Context;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.image.editor.utils.Utils;

import java.util.ArrayList;

public class HsBoundRuntime {

     /**
      * Serves both as the Context for every new view and, after a cast, as the click listener of
      * every cell.
      */
     Context mContext;
    public HsBoundRuntime(Context context) {
        this.mContext = context;
    }
    
    
    
    /**
     * Main tool cell, 76 by 56 dp; with mThumbResId holding 9 drawables, count must be 0 to 8 or
     * the lookup throws ArrayIndexOutOfBoundsException.
     */
    public LinearLayout HSinitThumbList(int count,ArrayList<ImageView > ivThumb)
      {

          
          
          LinearLayout horizontal_thumb_view_layout = new LinearLayout(mContext);
          // dpToPx truncates, so on a 2.625 density screen this is 199 by 147 px.
          LinearLayout.LayoutParams horizontal_thumb_view_layout_Params = new LinearLayout.LayoutParams(Utils.dpToPx(76), Utils.dpToPx(56));
          horizontal_thumb_view_layout.setLayoutParams(horizontal_thumb_view_layout_Params); 
          horizontal_thumb_view_layout.setGravity(Gravity.CENTER);
          
          ImageView image = new ImageView(mContext);
          image.setImageResource(Utils.mThumbResId[count]);
          image.setBackgroundResource(R.drawable.btn_view_light);
          image.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
          image.setScaleType(ScaleType.FIT_XY);
          // The cast is checked on each call, so a Context that is not an OnClickListener throws
          // ClassCastException here, before the cell is added to the list.
          image.setOnClickListener((OnClickListener) mContext);
          // The listener can read the Integer tag back through getTag to learn which tool was
          // tapped.
          image.setTag(count);
          horizontal_thumb_view_layout.addView(image);  //adding small custom image view to linear layout 
          // Unlike the other three methods, this one stores and wires the ImageView, not its
          // wrapping layout.
          ivThumb.add(image);
          
          return horizontal_thumb_view_layout;
          
          
      }
    
    /**
     * Crop ratio cell of the same size; cropArrRes has 7 entries, so pos runs 0 to 6 and follows
     * the ratio codes RotationAdjust.cropView accepts.
     */
    public LinearLayout HSCropList(int pos,ArrayList<LinearLayout > tvCrop)
    {

        LinearLayout thumb_view_layout = new LinearLayout(mContext);
        LinearLayout.LayoutParams thumbviewLyParams = new LinearLayout.LayoutParams(Utils.dpToPx(76), Utils.dpToPx(56));
        thumb_view_layout.setGravity(Gravity.CENTER);
        thumb_view_layout.setLayoutParams(thumbviewLyParams);
        
        ImageView image = new ImageView(mContext);
        image.setScaleType(ScaleType.FIT_XY);
        image.setImageResource(Utils.cropArrRes[pos]);
        image.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        thumb_view_layout.addView(image);  //adding small custom image view to linear layout 
       
        tvCrop.add(thumb_view_layout);
        thumb_view_layout.setOnClickListener((OnClickListener) mContext);
        thumb_view_layout.setTag(pos);
      
        return thumb_view_layout;

    }
    
    /**
     * Stroke size cell, 56 dp wide and as tall as its parent; mStrokeSizer has 7 entries, matching
     * the widths in Utils.mstrokeWidth by index.
     */
    public LinearLayout HSDrawStroke(int pos,ArrayList<LinearLayout> tvStrokes)
    {
        
        LinearLayout stroke_view_layout = new LinearLayout(mContext);
        LinearLayout.LayoutParams strokeviewLyParams = new LinearLayout.LayoutParams(Utils.dpToPx(56), LayoutParams.MATCH_PARENT);
        stroke_view_layout.setGravity(Gravity.CENTER);
        stroke_view_layout.setLayoutParams(strokeviewLyParams);
        
        ImageView image = new ImageView(mContext);
        image.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // CENTER_INSIDE keeps each stroke icon at its own size unless it is larger than the cell.
        image.setScaleType(ScaleType.CENTER_INSIDE);
        image.setImageResource(Utils.mStrokeSizer[pos]);
        
        stroke_view_layout.setOnClickListener((OnClickListener) mContext);
        stroke_view_layout.setTag(pos);
        stroke_view_layout.addView(image);  //adding small custom image view to linear layout 
        tvStrokes.add(stroke_view_layout);
        
        return stroke_view_layout;
    }
    /**
     * Draw color cell, laid out like the stroke cell; pos indexes the 7 entries of mDrawColor,
     * which line up with Utils.mpaintColor.
     */
    public LinearLayout HSDrawColor(int pos,ArrayList<LinearLayout> tvcolors)
   {
       

         LinearLayout thumb_view_layout = new LinearLayout(mContext);
         LinearLayout.LayoutParams thumbviewLyParams = new LinearLayout.LayoutParams(Utils.dpToPx(56), LayoutParams.MATCH_PARENT);
         thumb_view_layout.setGravity(Gravity.CENTER);
         thumb_view_layout.setLayoutParams(thumbviewLyParams);
         
         ImageView image = new ImageView(mContext);
         image.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
         image.setImageResource(Utils.mDrawColor[pos]);
         image.setScaleType(ScaleType.FIT_CENTER);
         thumb_view_layout.setOnClickListener((OnClickListener) mContext);
         thumb_view_layout.addView(image);  //adding small custom image view to linear layout
         thumb_view_layout.setTag(pos);
         tvcolors.add(thumb_view_layout);
         return thumb_view_layout;
 }
    
    

}
