/*
 * Shows the user's videos from a MediaStore cursor as centred cards with a thumbnail, a title and
 * a delete button, and plays or deletes a video on tap. changeCursor must run before the
 * RecyclerView queries the adapter, because getItemCount reads the cursor and itemCount, which
 * ends the entry animations, is captured there. Binding moves the shared cursor to the row, loads
 * a thumbnail from the video's content URI, sets the title from DISPLAY_NAME and scales the
 * thumbnail in. Clicks read the row from the view tag into the position field; delete asks for
 * confirmation, removes the file and the MediaStore row, then has the owning MyVideoFragment
 * reload through refreshCursor.
 */
package com.ralvonia.smartess.video.maker.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.activity.VideoViewActivity;
import com.ralvonia.smartess.video.maker.fragment.MyVideoFragment;
import com.ralvonia.smartess.video.maker.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

@SuppressLint("NewApi")
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * One DecelerateInterpolator serves every card, since it keeps no per-animation state.
     */
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
    private Context aContext;
    ImageLoader imageLoader;
    /**
     * Once true, animatePhoto skips the scale animation, so cards bound from then on appear at
     * full size straight away.
     */
    private boolean lockedAnimations = false;
    /**
     * Highest position bound so far; animatePhoto compares it with itemCount - 1 to decide when to
     * lock the animations.
     */
    private int lastAnimatedItem = 0;
    /**
     * position holds the row of the last clicked view; the delete dialog's OK handler reads it
     * when the user confirms, not when the dialog opens.
     */
    int itemCount=0,position;
    MyVideoFragment mVFragment;
    public VideoListAdapter(Context con,ImageLoader imageLoader,MyVideoFragment frag) {
        this.aContext = con;
        this.imageLoader=imageLoader;
        this.mVFragment=frag;
    }

    private Cursor cursor;

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    public Cursor getCursor() {
        return cursor;
    }
    /**
     * itemCount is a snapshot taken here; if the cursor's count changes later, the new count only
     * reaches itemCount when changeCursor runs again.
     */
    public void changeCursor(Cursor cr) {
        cursor=cr;
        itemCount = getItemCount();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CellFeedViewHolder cellFeedViewHolder = (CellFeedViewHolder) holder;
        bindDefaultFeedItem(position, cellFeedViewHolder);
    }

    @SuppressLint("NewApi")
    private void bindDefaultFeedItem(final int position, final CellFeedViewHolder holder) {
        cursor.moveToPosition(position);
        // The thumbnail source is the video's own content URI, EXTERNAL_CONTENT_URI with the row's
        // _ID appended, so an id of 42 gives ".../42".
        Uri imgurl = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + getLong(cursor));
        // IN_SAMPLE_POWER_OF_2 decodes at a power-of-two subsample near the target size, which
        // keeps the ARGB_8888 bitmaps small. Each load waits 100 ms before starting, and the
        // transparent colour is shown only for an empty URI.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.trans)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(100)
                .displayer(new SimpleBitmapDisplayer())
                .build();


        // NonViewAware decodes into a 320×280 dp target that is not bound to the ImageView, so
        // recycling a holder does not cancel the load. The listener sets the bitmap on the holder
        // captured here only while the holder still shows this video's URI.
        holder.ivVideoThumb.setTag(R.id.ivVideoThumb, imgurl.toString());
        imageLoader.displayImage(imgurl.toString(), new NonViewAware(new ImageSize(Utils.dpToPx(320), Utils.dpToPx(280)), ViewScaleType.CROP), options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            // Failed and cancelled loads change nothing on the view.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (imageUri.equals(holder.ivVideoThumb.getTag(R.id.ivVideoThumb)))
                    holder.ivVideoThumb.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {


            }
        });

        // Only ".mp4" is stripped from DISPLAY_NAME, so "trip.mp4" shows as "trip" and names with
        // other extensions keep them.
        holder.tvVideoTitle.setText(getString(cursor, MediaStore.Video.VideoColumns.DISPLAY_NAME).replace(".mp4",""));
        // setTag(Object) fills the view's plain tag slot, which is separate from the keyed tag
        // holding the URI, so the URI check in onLoadingComplete still works after the position is
        // stored here.
        holder.ivVideoThumb.setTag(position);
        holder.ivBtnDelete.setTag(position);
        animatePhoto(holder);
        // lastAnimatedItem only grows, so scrolling back up does not lower it or delay the lock.
        if (lastAnimatedItem < position) lastAnimatedItem = position;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CellFeedViewHolder viewHolder = null;
        View view = LayoutInflater.from(aContext).inflate(R.layout.row_cardvideo_list, parent, false);
        viewHolder = new CellFeedViewHolder(view);
        viewHolder.cardView = (CardView) view.findViewById(R.id.card_view);
        // The card is given a fixed width of Utils.dpToPx(320) with equal side margins so it sits
        // centred: if that call returns 960 on a 1080 px wide screen, sidepadding is (1080 - 960)
        // / 2 = 60 px on each side.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dpToPx(320),FrameLayout.LayoutParams.WRAP_CONTENT);
        int sidepadding = (Utils.getScreenWidth() - Utils.dpToPx(320)) / 2;
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(sidepadding,Utils.dpToPx(8),sidepadding,Utils.dpToPx(8));
        viewHolder.cardView.setLayoutParams(params);
        viewHolder.ivVideoThumb = (ImageView) view.findViewById(R.id.ivVideoThumb);
        viewHolder.ivVideoThumb.setOnClickListener(this);
        viewHolder.tvVideoTitle = (TextView) view.findViewById(R.id.tvVideoTitle);
        viewHolder.ivBtnDelete = (ImageButton) view.findViewById(R.id.ivBtnDelete);
        viewHolder.ivBtnDelete.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // There is one view type; onCreateViewHolder ignores viewType and always inflates
        // row_cardvideo_list.
        return 0;
    }

    @Override
    public void onClick(View view) {
        // Both clickable views carry the row position as their plain tag, so it is parsed before
        // the switch: a tag of 2 gives "2", then 2.
        position=Integer.parseInt(view.getTag()+"");
        switch (view.getId()){
            case R.id.ivVideoThumb:
                cursor.moveToPosition(position);
                // VideoViewActivity receives the file path from the DATA column under "videourl",
                // plus "fromactivity" set to "main".
                String videopath=getString(cursor,MediaStore.Video.VideoColumns.DATA);
                Intent goPreviewActivity = new Intent(aContext, VideoViewActivity.class);
                goPreviewActivity.putExtra("videourl", videopath);
                goPreviewActivity.putExtra("fromactivity","main");
                aContext.startActivity(goPreviewActivity);

                break;
            case R.id.ivBtnDelete:
                // The dialog builder needs a context, so the click does nothing without one.
                if (aContext == null)
                    return;

                AlertDialog.Builder builder = new AlertDialog.Builder(aContext, R.style.AppDialogTheme);

                builder.setMessage("Are you sure to delete this video?");



                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The cursor is moved again at confirm time because binds that run while
                        // the dialog is open move it to other rows.
                        cursor.moveToPosition(position);
                        String videopath=getString(cursor,MediaStore.Video.VideoColumns.DATA);

                        Uri uril = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + getLong(cursor));
                        File f = new File(videopath);
                        // The MediaStore row is removed even when the file is already gone.
                        // Errors from the provider are only printed, and refreshCursor runs in
                        // every case.
                        if (f.exists()) {
                            f.delete();
                        }
                        try {
                            aContext.getContentResolver().delete(uril, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mVFragment.refreshCursor();
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                Dialog alertDialog = builder.create();
                alertDialog.show();
                // Copying the window's current attributes keeps the theme's other settings; only
                // width, height and margin are overridden.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(alertDialog.getWindow().getAttributes());
                // Screens at least 720 px wide get a fixed dialog width of Utils.dpToPx(320).
                // Narrower screens span the full width, with horizontalMargin given as a fraction
                // of the screen width: 16 px on a 640 px screen gives 0.025.
                if(Utils.getScreenWidth()>=720)
                    lp.width = Utils.dpToPx(320);
                else {
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.horizontalMargin = (float) Utils.dpToPx(8) / Utils.getScreenWidth();
                }
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                alertDialog.getWindow().setAttributes(lp);

                break;
        }
    }

    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        ImageView ivVideoThumb;
        TextView tvVideoTitle;
        ImageButton ivBtnDelete;
        CardView cardView;
        public CellFeedViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Both helpers read the cursor's current row, so callers move it first; getColumnIndexOrThrow
     * throws IllegalArgumentException if the column is missing.
     */
    private long getLong(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));

    }
    private String getString(Cursor cursor, String key) {
        return cursor.getString(cursor.getColumnIndexOrThrow(key));
    }

    /**
     * The thumbnail starts at scale 0 and grows to full size over 200 ms after a 500 ms delay.
     */
    private void animatePhoto(CellFeedViewHolder viewHolder) {
        if (!lockedAnimations) {
            // lastAnimatedItem is updated only after this call in bindDefaultFeedItem, so the lock
            // comes one bind late. With itemCount 5, binding row 4 still animates and then sets
            // lastAnimatedItem to 4. The next bind of any row sees 4 == 4, locks, and still
            // animates itself; only binds after that skip the animation.
            if (lastAnimatedItem == itemCount - 1) {
                setLockedAnimations(true);
            }
            viewHolder.ivVideoThumb.setScaleY(0);
            viewHolder.ivVideoThumb.setScaleX(0);
            viewHolder.ivVideoThumb.animate()
                    .scaleY(1)
                    .scaleX(1)
                    .setDuration(200)
                    .setInterpolator(INTERPOLATOR)
                    .setStartDelay(500)
                    .start();
        }
    }

    /**
     * Public, so the host can stop or re-enable the entry animations.
     */
    public void setLockedAnimations(boolean lockedAnimations) {
        this.lockedAnimations = lockedAnimations;
    }
}
