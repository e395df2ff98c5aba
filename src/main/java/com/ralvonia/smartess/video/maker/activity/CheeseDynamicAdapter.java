package com.ralvonia.smartess.video.maker.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralvonia.smartess.video.maker.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * Grid of the selected images on the arrange screen. The list is used as given, not copied, so
 * AlbumArrange's reordering of it shows on the next redraw. A cell shows the preview
 * SaveImageAsync made for the current mode once it exists, and the image itself until then.
 * Tapping a cell opens the editor for it.
 */
public class CheeseDynamicAdapter extends BaseAdapter {

    Context mContext;
    List<String> items;
    int columnCount;
    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;

    public CheeseDynamicAdapter(Context context, List<String> items, int columnCount) {
        mContext = context;
        this.items = items;
        this.columnCount = columnCount;
    }

    /**
     * Used by cells bound after this call, for example after notifyDataSetInvalidated.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            // Square cells, one column of the window width wide.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Utils.width / columnCount));
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setScaleType(scaleType);

        String imgUri = items.get(position);
        File crop = SaveImageAsync.getCropFile(mContext, imgUri, AlbumArrange.imageMode == 1);
        if (crop.exists()) {
            ImageLoader.getInstance().displayImage("file://" + crop.getAbsolutePath(), imageView);
        } else {
            ImageLoader.getInstance().displayImage(imgUri, imageView);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AlbumArrange) mContext).callEditIntent(position);
            }
        });
        // A clickable cell takes the touch, so the grid would no longer see a long press. It is
        // handed on to the grid's item long click listener, which starts the drag.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AdapterView<?> grid = (AdapterView<?>) parent;
                return grid.getOnItemLongClickListener().onItemLongClick(grid, v, position, getItemId(position));
            }
        });
        return imageView;
    }
}
