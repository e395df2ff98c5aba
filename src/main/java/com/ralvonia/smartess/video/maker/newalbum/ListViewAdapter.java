/*
 * Backs the album list. Each row shows an AllListFile's image through the ImageLoader, its bucket
 * name and its folder size in parentheses. The row whose index equals the static
 * AlbumNew.Listview_Selected_Pos is highlighted. Tapping a row stores its index there and asks the
 * hosting AlbumNew to show that bucket. The Context must be an AlbumNew.
 */
package com.ralvonia.smartess.video.maker.newalbum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.activity.AlbumNew;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ListViewAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	private List<AllListFile> albumList = null;
	private ArrayList<AllListFile> arraylist;

	

	public ListViewAdapter(Context context, List<AllListFile> albumList, ImageLoader imageloader) {
		mContext = context;
		// Configures the global ImageLoader singleton before the field is replaced by the loader
		// passed in.
		initImageLoader();
		imageLoader = imageloader;
		this.albumList = albumList;
		inflater = LayoutInflater.from(mContext);
		this.arraylist = new ArrayList<AllListFile>();
		this.arraylist.addAll(albumList);
	}

	public class ViewHolder {
		ImageView ivAlbumPhoto,img_rightmark;
		TextView title_list,title_list_size;
		RelativeLayout llGridCell , rev_al;
	}

	@Override
	public int getCount() {
		return albumList.size();
	}

	@Override
	public AllListFile getItem(int position) {
		return albumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates and looks up child views only for a new row; recycled rows reuse the holder
		// kept in their tag.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.row_album_listview, null);
			holder.ivAlbumPhoto = (ImageView) view.findViewById(R.id.ivAlbumPhoto);
			holder.title_list = (TextView) view.findViewById(R.id.title_list);
			holder.llGridCell = (RelativeLayout) view.findViewById(R.id.llGridCell);
			holder.img_rightmark = (ImageView) view.findViewById(R.id.img_rightmark);
			holder.rev_al = (RelativeLayout) view.findViewById(R.id.rev_al);
			holder.title_list_size = (TextView) view.findViewById(R.id.title_list_size);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Loads the image asynchronously with options built per call; a corner radius of 0 keeps
		// square corners, and the transparent placeholder hides a recycled row's old picture while
		// loading.
		imageLoader.displayImage(albumList.get(position).getFile_imgUri().toString(), holder.ivAlbumPhoto,new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(0)).showImageOnLoading(android.R.color.transparent).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build());
		
		
		holder.title_list.setText(albumList.get(position).getFile_bucketName());
		// A folder size of 12 shows as "(12)".
		holder.title_list_size.setText("("+String.valueOf(albumList.get(position).get_Folder_Size()) + ")");
		
			// Set the selected item background 
	    	if (position == AlbumNew.Listview_Selected_Pos) { 
				// Only the selected row gets the pressed background, check mark, frame and orange
				// text.
				holder.llGridCell.setBackgroundResource(R.drawable.slider_bg_press);
				holder.img_rightmark.setVisibility(View.VISIBLE);
				holder.rev_al.setBackgroundResource(R.drawable.album_select);
				holder.title_list.setTextColor(Color.parseColor("#f96a1b"));
				holder.title_list_size.setTextColor(Color.parseColor("#f96a1b"));
			} else { 
				// Every property set in the selected branch is reset here, because a recycled view
				// may still carry the highlight of another row.
				holder.img_rightmark.setVisibility(View.INVISIBLE);
				holder.llGridCell.setBackgroundResource(R.drawable.slider_bg_unpress);
				holder.rev_al.setBackground(null);
				holder.title_list.setTextColor(Color.parseColor("#717171"));
				holder.title_list_size.setTextColor(Color.parseColor("#717171"));
			}
	    
		// Click event for single list row
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The old row keeps its highlight until its getView runs again; only this row's
				// background changes at once.
				AlbumNew.Listview_Selected_Pos = position;
				holder.llGridCell.setBackgroundResource(R.drawable.slider_bg_press);
				((AlbumNew) mContext).callBucketDisplay(position);
			}
		});

		return view;
	}

	
	
	/**
	 * Sets the same ImageLoader defaults as GridViewAdapter: weak memory cache, memory and disk
	 * caching, RGB_565 and a 400 ms fade-in.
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
