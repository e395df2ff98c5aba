package com.ralvonia.smartess.video.maker.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.ralvonia.smartess.video.maker.utils.BitmapCompression;
import com.ralvonia.smartess.video.maker.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.ralvonia.smartess.video.maker.newalbum.Extend.Final_Selected_Image;

/**
 * Makes the grid preview of every selected image for one mode and saves it in the tmp folder as
 * the file getCropFile names. Square mode centre-crops to a square, as the frames will be;
 * original mode keeps the whole image. Both are turned upright. The listener is told on the main
 * thread once all previews are written.
 */
public class SaveImageAsync extends AsyncTask<Void, Void, Void> {

    public interface onUpdateAdapter {
        void onBitmapSaved();
    }

    AlbumArrange act;
    boolean square;
    ArrayList<String> images;
    onUpdateAdapter listener;

    public SaveImageAsync(AlbumArrange act, boolean square) {
        this.act = act;
        this.square = square;
        // Copied here on the main thread, so a drag or an edit while the task runs does not change
        // the list being walked.
        images = new ArrayList<String>(Final_Selected_Image);
    }

    public void onUpdateListener(onUpdateAdapter listener) {
        this.listener = listener;
    }

    /**
     * The preview file for an image URI and mode, in the same tmp folder AlbumArrange writes the
     * frames to. The name starts with "crop" so the slideshow screen keeps it when it clears tmp,
     * e.g. crop_square_1a2b3c.jpg.
     */
    public static File getCropFile(Context context, String imgUri, boolean square) {
        File f = new File(com.ralvonia.smartess.video.maker.activity.Utils.getPath(context) + "/tmp");
        return new File(f, "crop_" + (square ? "square" : "original") + "_"
                + Integer.toHexString(imgUri.hashCode()) + ".jpg");
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A grid cell is at most half the screen wide, so previews are made for that size.
        int size = Utils.getScreenWidth() / 2;
        for (String imgUri : images) {
            File file = getCropFile(act, imgUri, square);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // One image that cannot be read or written is skipped; the others are still made.
            try {
                String picturePath = act.getRealPathFromURI(Uri.parse(imgUri));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(picturePath, options);
                options.inSampleSize = BitmapCompression.calculateInSampleSize(options, size, size);
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
                bitmap = BitmapCompression.adjustImageOrientation(new File(picturePath), bitmap);
                if (square) {
                    bitmap = BitmapCompression.scaleCenterCrop(bitmap, size, size);
                }
                // Written under another name and then renamed over the preview, so the grid,
                // which may be showing the previous preview meanwhile, never reads half a file.
                File part = new File(file.getPath() + ".part");
                FileOutputStream fos = new FileOutputStream(part);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                fos.flush();
                fos.close();
                bitmap.recycle();
                part.renameTo(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Read here, not when the task started, so a listener attached after execute() is used.
        listener.onBitmapSaved();
    }
}
