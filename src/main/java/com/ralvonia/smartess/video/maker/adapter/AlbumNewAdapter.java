/*
 * Binds a list of gallery albums into RecyclerView rows, loading each cover through the shared
 * ImageLoader and filling in the album name and a count badge. The constructor copies the given
 * albums into the adapter's own list, so later changes to the caller's list are not seen.
 * changeData writes a new count into one stored album and redraws every row. The badge text does
 * not come from the album's own count field but from a linear search of the shared
 * Utils.bucketImages list by bucket id, so that list must be updated before a redraw for the badge
 * to change.
 */
package com.ralvonia.smartess.video.maker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.object.GallaryAlbum;
import com.ralvonia.smartess.video.maker.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * Shows one row per gallery album with a round cover, the album name and a badge holding the
 * selected-image count looked up in Utils.bucketImages.
 */
public class AlbumNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final int VIEW_TYPE_DEFAULT = 1;
    private static final int VIEW_TYPE_LOADER = 2;
    /**
     * The adapter's own copy of the albums; RecyclerView positions index directly into this list.
     */
    ArrayList<GallaryAlbum> data = new ArrayList<>();
    private Context aContext;
    ImageLoader imageLoader;

    public AlbumNewAdapter(Context con,ImageLoader imageLoader,ArrayList<GallaryAlbum> gaData) {
        this.aContext = con;
        this.imageLoader=imageLoader;
        data.addAll(gaData);
    }

    /**
     * Stores the count on the album at adapterPosition and refreshes all rows with
     * notifyDataSetChanged rather than one item; an index outside the list throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    public void changeData(int adapterPosition,int count) {
        data.get(adapterPosition).count=count;
        notifyDataSetChanged();
    }


    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAlbumPhoto;
        TextView tvAlbumName,tvCount;
        LinearLayout llGridCell,llGridParentCell;
        FrameLayout flCount;

        public CellFeedViewHolder(View view) {
            super(view);
        }
    }
    @Override
    public int getItemCount() {

        return data.size();
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CellFeedViewHolder cellFeedViewHolder = (CellFeedViewHolder) holder;
        if(getItemViewType(position)==VIEW_TYPE_DEFAULT)
            bindDefaultFeedItem(position, cellFeedViewHolder);
        else if(getItemViewType(position)==VIEW_TYPE_LOADER)
            bindLoadingFeedItem(cellFeedViewHolder);
    }

    private void bindDefaultFeedItem(int position, CellFeedViewHolder holder) {
        // A 1000 px corner radius is more than half the size of any cover under 2000 px per side,
        // so the corners meet and the cover is drawn fully rounded. RGB_565 halves the memory per
        // pixel compared with ARGB_8888 and drops alpha. The transparent loading placeholder
        // replaces a recycled row's old cover while the new one loads.
        imageLoader.displayImage(data.get(position).imgUri.toString(), holder.ivAlbumPhoto, new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(1000))
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build());
        holder.tvAlbumName.setText(data.get(position).bucketName);
        // The position tag lets the single click listener on llGridCell tell rows apart.
        holder.llGridCell.setTag(position);
        // Even and odd positions get two different background colours, so neighbouring rows
        // alternate.
        if(position%2==0)
            holder.llGridParentCell.setBackgroundColor(Color.parseColor("#eae8e8"));
        else
            holder.llGridParentCell.setBackgroundColor(Color.parseColor("#f1f0f0"));
        int totalcount=Utils.bucketImages.size();
        // The badge is cleared first because holders are recycled; without this reset an album
        // with no entry in Utils.bucketImages would keep the count of the album the holder showed
        // before.
        holder.tvCount.setText("");
        holder.flCount.setBackgroundColor(Color.TRANSPARENT);

        if(totalcount>0){
            // Every entry is scanned with no break, so if bucketImages holds two entries for the
            // same bucket id the last one wins: entries [A:2, B:0, A:5] show "5" on album A.
            for(int i=0;i<totalcount;i++){
                if(Utils.bucketImages.get(i).bucketid.equals(data.get(position).bucketId)) {
                    // A matching entry with count 0 looks the same as no entry at all: empty text
                    // on a transparent background.
                    if (Utils.bucketImages.get(i).count == 0) {
                        holder.tvCount.setText("");
                        holder.flCount.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        // A nonzero count is shown as a number on the album_select_countbg
                        // drawable.
                        holder.tvCount.setText(String.valueOf(Utils.bucketImages.get(i).count));
                        holder.flCount.setBackgroundResource(R.drawable.album_select_countbg);
                    }
                }
            }

        }
    }

    private void bindLoadingFeedItem(final CellFeedViewHolder holder) { }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewHolder stays null for any viewType other than VIEW_TYPE_DEFAULT; getItemViewType
        // only ever returns that value, so every row is inflated from row_album_list.
        CellFeedViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case VIEW_TYPE_DEFAULT:
                // Inflating with attachToRoot false lets the RecyclerView attach the row itself
                // while the row still gets layout params from parent.
                view = LayoutInflater.from(aContext).inflate(R.layout.row_album_list, parent, false);
                viewHolder = new CellFeedViewHolder(view);
                viewHolder.llGridParentCell = (LinearLayout) view.findViewById(R.id.llGridParentCell);
                viewHolder.llGridCell = (LinearLayout) view.findViewById(R.id.llGridCell);
                // This adapter is the one listener for every row's cell; the position tag set at
                // bind time identifies the row.
                viewHolder.llGridCell.setOnClickListener(this);
                viewHolder.ivAlbumPhoto = (ImageView) view.findViewById(R.id.ivAlbumPhoto);
                viewHolder.tvAlbumName = (TextView) view.findViewById(R.id.tvAlbumName);
                viewHolder.flCount = (FrameLayout) view.findViewById(R.id.flCount);
                viewHolder.tvCount = (TextView) view.findViewById(R.id.tvCount);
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
        switch (view.getId()){

        }
    }
}
