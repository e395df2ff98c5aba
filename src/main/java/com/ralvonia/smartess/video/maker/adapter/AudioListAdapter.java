/*
 * Lists audio files from a MediaStore cursor and returns the tapped one to the calling activity.
 * Each bind and each click moves the one shared cursor to the row's position before reading from
 * it, so row positions and cursor rows must stay aligned. changeCursor swaps the cursor and
 * redraws every row. A tap puts the file path and the cursor's column 2 into a result Intent, then
 * sets RESULT_OK and finishes the hosting context, which must be an AudioSelectActivity or the
 * cast throws ClassCastException.
 */
package com.ralvonia.smartess.video.maker.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.activity.AudioSelectActivity;

public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final int VIEW_TYPE_DEFAULT = 1;
    private static final int VIEW_TYPE_LOADER = 2;
    private Context aContext;
    /**
     * The row count comes straight from this cursor, so it must be non-null before the
     * RecyclerView calls getItemCount.
     */
    private Cursor cursor;
    public AudioListAdapter(Context con,Cursor c) {
        this.aContext = con;
        this.cursor = c;
    }

    public void changeCursor(Cursor c) {
        cursor = c;
        notifyDataSetChanged();
    }

    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        TextView tvDisplayName;
        LinearLayout llGridParentCell;
        RelativeLayout rlGridCell;
        public CellFeedViewHolder(View view) {
            super(view);
        }
    }
    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CellFeedViewHolder cellFeedViewHolder = (CellFeedViewHolder) holder;
        if(getItemViewType(position)==VIEW_TYPE_DEFAULT)
            bindDefaultFeedItem(position, cellFeedViewHolder);
        else if(getItemViewType(position)==VIEW_TYPE_LOADER)
            bindLoadingFeedItem(cellFeedViewHolder);
    }

    private void bindDefaultFeedItem(int position, CellFeedViewHolder holder) {
        // Binding leaves the shared cursor on this row, so onClick cannot rely on where the cursor
        // sits and moves it again itself.
        cursor.moveToPosition(position);
        // The text shown is the DATA column, which is the file path, not a title.
        holder.tvDisplayName.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA)));
        // The position is stored as the row's tag so onClick can find the cursor row again.
        holder.rlGridCell.setTag(position);
        if(position%2==0)
            holder.llGridParentCell.setBackgroundColor(Color.parseColor("#f96a1b"));
        else
            holder.llGridParentCell.setBackgroundColor(Color.parseColor("#fad7c4"));
    }

    private void bindLoadingFeedItem(final CellFeedViewHolder holder) { }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CellFeedViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case VIEW_TYPE_DEFAULT:
                view = LayoutInflater.from(aContext).inflate(R.layout.row_audio_list, parent, false);
                viewHolder = new CellFeedViewHolder(view);
                viewHolder.llGridParentCell = (LinearLayout) view.findViewById(R.id.llGridParentCell);
                viewHolder.rlGridCell = (RelativeLayout) view.findViewById(R.id.rlGridCell);
                viewHolder.rlGridCell.setOnClickListener(this);
                viewHolder.tvDisplayName = (TextView) view.findViewById(R.id.tvDisplayName);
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
            case R.id.rlGridCell:
                // view.getTag()+"" turns the Integer tag into a string for parseInt; a tag of 3
                // gives "3", then 3, and the cursor is moved to row 3.
                cursor.moveToPosition(Integer.parseInt(view.getTag()+""));
                String audiopath=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));

                Intent returnIntent = new Intent();
                returnIntent.putExtra("audiopath",audiopath);
                // "audioname" is read by column index 2 rather than by column name, so it depends
                // on the column order of the query that built the cursor.
                returnIntent.putExtra("audioname",cursor.getString(2));
                ((AudioSelectActivity) aContext).setResult(Activity.RESULT_OK,returnIntent);
                ((AudioSelectActivity) aContext).finish();

                break;
        }
    }
}
