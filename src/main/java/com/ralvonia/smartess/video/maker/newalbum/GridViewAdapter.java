package com.ralvonia.smartess.video.maker.newalbum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.activity.AlbumNew;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the photo grid of one album. Each cell shows a MediaStore micro thumbnail and an overlay
 * that is visible when its URI string is in Extend.Final_Selected_Image. Tapping the cell or its
 * button passes the URI and on-screen position to the hosting AlbumNew and records the URI, so
 * each photo is selected once. The Context must be an AlbumNew, or the click handlers throw
 * ClassCastException.
 */
public class GridViewAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	private List<GridViewFile> photoList = null;
	private ArrayList<GridViewFile> arraylist;

	public GridViewAdapter(Context context, List<GridViewFile> photoList, ImageLoader imageloader) {
		mContext = context;
		// Configures the global ImageLoader singleton; the field it sets is replaced on the next
		// line by the loader the caller passed in.
		initImageLoader();
		imageLoader = imageloader;
		this.photoList = photoList;
		inflater = LayoutInflater.from(mContext);
		this.arraylist = new ArrayList<GridViewFile>();
		this.arraylist.addAll(photoList);
	}

	public class ViewHolder {
		ImageView ivAlbumPhoto;
		LinearLayout lnr_background;
		RelativeLayout rev_selected;
		ImageButton imgbtn_select;
	}

	@Override
	public int getCount() {
		return photoList.size();
	}

	@Override
	public GridViewFile getItem(int position) {
		return photoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		final ViewHolder holder;
		// Inflates and caches child views only for a new cell; recycled cells reuse the holder
		// stored in their tag.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.row_gridviewlist, null);
			holder.ivAlbumPhoto = (ImageView) view.findViewById(R.id.ivAlbumPhoto);
			holder.rev_selected = (RelativeLayout) view.findViewById(R.id.rev_selected);
			holder.imgbtn_select = (ImageButton) view.findViewById(R.id.imgbtn_select);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.ivAlbumPhoto.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(),Integer.parseInt((photoList.get(position).getFile_imgUri().toString()).replace("content://media/external/images/media/", "")),
						MediaStore.Images.Thumbnails.MICRO_KIND, null));
		
		// Both branches set visibility because a recycled cell may still show the overlay of
		// another photo.
		if (Extend.Final_Selected_Image.contains(photoList.get(position).getFile_imgUri().toString())) { 
			holder.rev_selected.setVisibility(View.VISIBLE);
		} else { 
			holder.rev_selected.setVisibility(View.GONE);
		}
    		
		// Click event for single list row
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only unselected photos react; nothing in this adapter removes a URI from the
				// selection.
				if (!(Extend.Final_Selected_Image.contains(photoList.get(position).getFile_imgUri().toString())))
				{ 
					int location[]=new int[2];
					// The y passed is the top of the view minus its height, so a cell at y 500
					// that is 120 px tall reports 380.
					v.getLocationOnScreen(location);
					
					((AlbumNew) mContext).selectImage(photoList.get(position).getFile_imgUri(),location[0],location[1]-v.getHeight());
					// The URI is recorded after selectImage, so the next tap on this cell fails
					// the check above and does nothing.
					Extend.Final_Selected_Image.add(photoList.get(position).getFile_imgUri().toString());	
					

					holder.rev_selected.setVisibility(View.VISIBLE);
				} 
			}
		});
		// An ImageButton handles its own touches, so without this listener taps on it would not
		// select the photo.
		holder.imgbtn_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(Extend.Final_Selected_Image.contains(photoList.get(position).getFile_imgUri().toString())))
				{ 
					int location[]=new int[2];
					v.getLocationOnScreen(location);
					
					((AlbumNew) mContext).selectImage(photoList.get(position).getFile_imgUri(),location[0],location[1]-v.getHeight());
					Extend.Final_Selected_Image.add(photoList.get(position).getFile_imgUri().toString());	
					

					holder.rev_selected.setVisibility(View.VISIBLE);
				} 
			}
		});
		
		
		return view;
	}

	
	
	/**
	 * Sets a weak-reference memory cache with memory and disk caching, RGB_565 bitmaps at 2 bytes
	 * per pixel and a 400 ms fade-in as the loader's defaults.
	 */
	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				mContext).memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(
						new DisplayImageOptions.Builder()
								.cacheInMemory(true).cacheOnDisk(true)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.displayer(new FadeInBitmapDisplayer(400))
								.build()).build();
		this.imageLoader = ImageLoader.getInstance();
		this.imageLoader.init(config);
	}
}
