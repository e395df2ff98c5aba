/*
 * Shows theme thumbnails with readable titles and opens the chosen theme in the hosting
 * SlideshowMakerActivity. The constructor copies the themes into its own list and, when
 * Utils.themeName points to an existing file, derives a bare theme name from that file's name into
 * name. addAll swaps in a fresh list and redraws. Titles are rebuilt on each bind from themeName,
 * and a tap on a thumbnail hands that theme's URL to callEditIntent.
 */
package com.ralvonia.smartess.video.maker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.object.ThemeListObject;
import com.ralvonia.smartess.video.maker.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import dorsafen.slideshow.maker.SlideshowMakerActivity;

public class ThemesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    private final Context mContext;
    private static final int VIEW_TYPE_DEFAULT = 1;
    private static final int VIEW_TYPE_LOADER = 2;
    ArrayList<ThemeListObject> data = new ArrayList<>();
    ImageLoader imageLoader;
    /**
     * Bare name of the current theme file: "thumb_sunset.png" becomes "sunset". It stays "" when
     * Utils.themeName is null or no file exists at that path.
     */
    String name="";
    public ThemesListAdapter(Context context,ArrayList<ThemeListObject> data,ImageLoader imageLoader) {
        mContext = context;
        this.data.addAll(data);
        this.imageLoader=imageLoader;
        if(Utils.themeName!=null) {
            File file = new File(Utils.themeName);
            if (file.exists()) {
                // String.replace removes every occurrence of "thumb_" and ".png", not only a
                // leading prefix or trailing suffix.
                name = file.getName().replace("thumb_","").replace(".png","");
            }
        }
    }



    public void addAll(ArrayList<ThemeListObject> data)
    {
        // A new ArrayList replaces the old one instead of being cleared, and the given items are
        // copied into it, so later changes to the caller's list do not show.
        this.data = new ArrayList<>();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCard;
        LinearLayout llCard;
        TextView tvCard;

        public CellFeedViewHolder(View view) {
            super(view);
        }
    }

    @Override public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CellFeedViewHolder cellFeedViewHolder = (CellFeedViewHolder) holder;
        if(getItemViewType(position)==VIEW_TYPE_DEFAULT)
            bindDefaultFeedItem(position, cellFeedViewHolder);
        else if(getItemViewType(position)==VIEW_TYPE_LOADER)
            bindLoadingFeedItem(cellFeedViewHolder);
    }

    private void bindDefaultFeedItem(int position, CellFeedViewHolder holder) {
        imageLoader.displayImage(data.get(position).themeUrl.toString(), holder.ivCard, new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build());

        // Worked example: "thumb_golden_hour.png" gives "thumb_golden_hour", then "golden_hour",
        // then "G" + "olden hour" = "Golden hour". A name that is empty after stripping makes
        // charAt(0) throw StringIndexOutOfBoundsException.
        String tName=data.get(position).themeName.replace(".png","");
        holder.tvCard.setText(Character.toUpperCase((tName.replace("thumb_","")).charAt(0)) + (tName.replace("thumb_","")).substring(1).replace("_"," "));
        // The position tag is what onClick parses to find the theme.
        holder.ivCard.setTag(position);
    }

    private void bindLoadingFeedItem(final CellFeedViewHolder holder) { }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CellFeedViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case VIEW_TYPE_DEFAULT:
                view = LayoutInflater.from(mContext).inflate(R.layout.row_card_themelist, parent, false);
                viewHolder = new CellFeedViewHolder(view);
                viewHolder.llCard = (LinearLayout) view.findViewById(R.id.llCard);
                viewHolder.ivCard = (ImageView) view.findViewById(R.id.ivCard);
                // Only the thumbnail image is clickable, with this adapter as its listener.
                viewHolder.ivCard.setOnClickListener(this);
                viewHolder.tvCard = (TextView) view.findViewById(R.id.tvCard);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override public int getItemViewType(int position) {
        return VIEW_TYPE_DEFAULT;
    }

    @Override public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ivCard:
                // The tag is turned from Integer to string to int and used as an index into data.
                // The URL then has "_thumb" removed, a different pattern from the "thumb_"
                // stripped for titles. mContext must be a SlideshowMakerActivity or the cast
                // throws ClassCastException.
                int position = Integer.parseInt(view.getTag() + "");
                ((SlideshowMakerActivity) mContext).callEditIntent(data.get(position).themeUrl.replace("_thumb",""));
                break;

        }


    }
}
