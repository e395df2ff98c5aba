/*
 * Lets the user reorder, edit and frame a shared list of picked images, then turns them into
 * numbered JPEG frames on external storage and opens SlideshowMakerActivity. The grid is backed by
 * the static list Extend.Final_Selected_Image, so drag moves, editor results and frame export all
 * read and write that same list. The Next button starts a callback-driven chain: prepareImage
 * loads one image, onLoadingComplete decodes and shapes it into the shared bitmap field, saveImage
 * writes it, and callIntent advances idx until SaveExtraBitmap finishes the run. Only one image is
 * in flight at a time, so idx, loopcount, frameNumber, bitmap and the progress dialog are shared
 * across the chain without locking. imageMode chooses between padding each image onto a 640 by 640
 * colored square and center-cropping it to a square as wide as the screen.
 */
package com.ralvonia.smartess.video.maker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.animoto.android.views.DraggableGridView;
import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.image.editor.pakage.ImageEditorActivity;
import com.ralvonia.smartess.video.maker.newalbum.Extend;
import com.ralvonia.smartess.video.maker.utils.BitmapCompression;
import com.ralvonia.smartess.video.maker.utils.PreferenceManager;
import com.ralvonia.smartess.video.maker.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.askerov.dynamicgrid.DynamicGridView;

import dorsafen.slideshow.maker.SlideshowMakerActivity;

import static com.ralvonia.smartess.video.maker.newalbum.Extend.Final_Selected_Image;
import static com.ralvonia.smartess.video.maker.newalbum.Extend.Temp_Position;
import static com.ralvonia.smartess.video.maker.newalbum.Extend.Temp_URL;

/**
 * Screen for arranging the picked photos before export. Its state lives partly in static fields
 * and in Extend's statics, so it outlives one instance of the screen; onCreate must run before
 * pxFromDp or getRealPathFromURI, because both read act.
 */
public class AlbumArrange extends ActionBarActivity {

    /**
     * Set by initImageLoader in onCreate. prepareImage uses it to load each frame, and
     * SaveExtraBitmap clears its disk and memory caches once a run ends.
     */
    public static ImageLoader imageLoader;
    /**
     * Assigned in onCreate and read by the static pxFromDp and by getRealPathFromURI, so both need
     * onCreate to have run.
     */
    public static Activity act;
    ImageButton ivBtnBack, ivBtnNext;
    Button btn_options;
    public static DraggableGridView dragGridView;
    private DynamicGridView gridView;
    Context mContext;
    TextView toolbarTitle;
    /**
     * The last pair of positions the drag listener reported, also applied to the list through
     * draggableRearrangeAdapter.
     */
    public static int old_PO;
    public static int new_PO;
    /**
     * Holds the single frame being processed. onLoadingComplete decodes into it,
     * saveImageBackground swaps it for the padded 640 square, saveImage compresses it, and
     * SaveExtraBitmap reuses it for the copied first frame and recycles it at the end.
     */
    Bitmap bitmap = null;

    View.OnClickListener onclickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Read by onResume, callBucketDisplay and onLoadingComplete, and set by the popup and checkbox
     * handlers; onCreate resets it to 0 each time the screen is created.
     */
    public static int imageMode;
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    protected void onPause() {
        super.onPause();

    }

    /**
     * Built as a field initializer with the activity as its context; onCreate loads an ad into it
     * and onBackPressed forwards the back press to it.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumarrage);
        // Keeps the display on while the screen is open, so a long frame export is not interrupted
        // by the screen timing out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        StartAppSDK.init(this, getString(R.string.ApplicationID), true);
        startAppAd.loadAd();
        AdmobLoad();


        initImageLoader();
        // Makes VideoMaker/temp under external storage; the frame files themselves go under
        // folderPath, which is built from a string resource.
        createFolderProject("temp");

        // The display width is stored globally in Utils for code that reads Utils.width.
        Utils.width = getWindowManager().getDefaultDisplay().getWidth();
        FindByID();

        act = this;
        gridView = (DynamicGridView) findViewById(R.id.dynamic_grid);
        // The root for frames and edited copies; saveImage and SaveExtraBitmap rebuild it only if
        // it is still null.
        folderPath = (Environment.getExternalStorageDirectory().getPath()) + "/" +
                getResources().getString(R.string.flexible_app_folder_name);


        imageMode = 0;// 0 For original mode 1 for square mode
        gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                // After the first reported position change the entry is moved in the backing list
                // and edit mode is stopped, so one long press moves one item one step as the grid
                // reports it.
                old_PO = oldPosition;
                new_PO = newPosition;
                draggableRearrangeAdapter(oldPosition, newPosition);
                gridView.stopEditMode();
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
                // A long press starts drag mode for that cell; onBackPressed ends it without
                // leaving the screen.
                gridView.startEditMode(position);
                return true;
            }
        });

        btn_options = (Button) findViewById(R.id.btn_options);
        btn_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A small dropdown that offers the same two modes as the checkbox buttons. It is
                // focusable and outside-touchable with a background drawable set, so a touch
                // outside it dismisses it.
                final PopupWindow pWindow = new PopupWindow(act);
                LayoutInflater layoutInflater
                        = getLayoutInflater();
                View view = layoutInflater.inflate(R.layout.screen_popup, null);
                pWindow.setContentView(view);
                pWindow.setBackgroundDrawable(new BitmapDrawable());
                pWindow.setOutsideTouchable(true);
                pWindow.setFocusable(true);

                view.findViewById(R.id.txt_original).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageMode = 0;
                        pWindow.dismiss();
                        // Original mode shows thumbnails with CENTER_INSIDE and runs
                        // SaveImageAsync with false; when that task reports onBitmapSaved, the
                        // grid is invalidated so every cell is redrawn.
                        adapter.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        SaveImageAsync sv = new SaveImageAsync(AlbumArrange.this, false);
                        sv.execute();
                        sv.onUpdateListener(new SaveImageAsync.onUpdateAdapter() {
                            @Override
                            public void onBitmapSaved() {
                                adapter.notifyDataSetInvalidated();
                            }
                        });
                    }
                });
                view.findViewById(R.id.txt_crop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageMode = 1;
                        // Square mode shows thumbnails with FIT_XY and runs SaveImageAsync with
                        // true, then invalidates the grid when it reports back.
                        adapter.setScaleType(ImageView.ScaleType.FIT_XY);
                        SaveImageAsync sv = new SaveImageAsync(AlbumArrange.this, true);
                        sv.execute();

                        sv.onUpdateListener(new SaveImageAsync.onUpdateAdapter() {
                            @Override
                            public void onBitmapSaved() {
                                adapter.notifyDataSetInvalidated();
                            }
                        });
                        pWindow.dismiss();
                    }
                });
                // The width is 160 dp turned into pixels (with a density of 2.0 that is 320 px),
                // while the height of 200 is used as raw pixels.
                pWindow.setWidth((int)pxFromDp(160));
                pWindow.setHeight(200);
                pWindow.showAsDropDown(btn_options, -5, 5);
            }
        });


        lnr_original = (LinearLayout) findViewById(R.id.lnr_original);
        lnr_square = (LinearLayout) findViewById(R.id.lnr_square);


        imgbtn_original = (ImageButton) findViewById(R.id.imgbtn_original);
        imgbtn_sqaure = (ImageButton) findViewById(R.id.imgbtn_sqaure);

        // The round button and its surrounding row at lnr_original do the same thing: swap the
        // checkbox drawables to mark original, set mode 0 and refresh the thumbnails.
        imgbtn_original.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                imgbtn_original.setBackgroundResource(R.drawable.arrange_checkbox);
                imgbtn_sqaure.setBackgroundResource(R.drawable.arrange_checkbox_outline);
                imageMode = 0;
                adapter.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                SaveImageAsync sv = new SaveImageAsync(AlbumArrange.this, false);
                sv.execute();
                sv.onUpdateListener(new SaveImageAsync.onUpdateAdapter() {
                    @Override
                    public void onBitmapSaved() {
                        adapter.notifyDataSetInvalidated();
                    }
                });


            }
        });

        // Mirror of the original handler for square mode: the checkbox drawables swap the other
        // way, mode becomes 1 and thumbnails use FIT_XY.
        imgbtn_sqaure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgbtn_original.setBackgroundResource(R.drawable.arrange_checkbox_outline);
                imgbtn_sqaure.setBackgroundResource(R.drawable.arrange_checkbox);
                imageMode = 1;
                adapter.setScaleType(ImageView.ScaleType.FIT_XY);
                SaveImageAsync sv = new SaveImageAsync(AlbumArrange.this, true);
                sv.execute();
                sv.onUpdateListener(new SaveImageAsync.onUpdateAdapter() {
                    @Override
                    public void onBitmapSaved() {
                        adapter.notifyDataSetInvalidated();
                    }
                });
            }
        });


        // Tapping anywhere on the original row behaves the same as tapping its button.
        lnr_original.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgbtn_original.setBackgroundResource(R.drawable.arrange_checkbox);
                imgbtn_sqaure.setBackgroundResource(R.drawable.arrange_checkbox_outline);
                imageMode = 0;
                adapter.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                SaveImageAsync sv = new SaveImageAsync(AlbumArrange.this, false);
                sv.execute();
                sv.onUpdateListener(new SaveImageAsync.onUpdateAdapter() {
                    @Override
                    public void onBitmapSaved() {
                        adapter.notifyDataSetInvalidated();
                    }
                });
            }
        });
        // Tapping anywhere on the square row behaves the same as tapping its button.
        lnr_square.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgbtn_original.setBackgroundResource(R.drawable.arrange_checkbox_outline);
                imgbtn_sqaure.setBackgroundResource(R.drawable.arrange_checkbox);
                imageMode = 1;
                adapter.setScaleType(ImageView.ScaleType.FIT_XY);
                SaveImageAsync sv = new SaveImageAsync(AlbumArrange.this, true);
                sv.execute();
                sv.onUpdateListener(new SaveImageAsync.onUpdateAdapter() {
                    @Override
                    public void onBitmapSaved() {
                        adapter.notifyDataSetInvalidated();
                    }
                });
            }
        });
    }

    InterstitialAd mInterstitialAd;

    /**
     * Loads the banner and the interstitial. The interstitial's close callback is how a finished
     * export moves on when an ad was shown: SlideshowMakerActivity is opened from there and the
     * next interstitial is requested.
     */
    private void AdmobLoad() {
        AdView mAdView = (AdView) findViewById(R.id.google_ad_banner);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.google_full_id));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                // Same flags as the direct launch in SaveExtraBitmap, so the slideshow screen
                // opens the same way whether or not an ad was shown first.
                Intent intent = new Intent(AlbumArrange.this, SlideshowMakerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                requestIntrestial();
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Requests a fresh interstitial after the previous one was closed, so a later export can show
     * one again.
     */
    protected void requestIntrestial() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Multiplies dp by the display density: 160 dp at density 1.5 gives 240 px. It reads act, so
     * it depends on onCreate having run.
     */
    public static float pxFromDp(final float dp) {
        return dp * act.getResources().getDisplayMetrics().density;
    }

    ImageButton imgbtn_original, imgbtn_sqaure;
    LinearLayout lnr_original, lnr_square;

    /**
     * Binds the toolbar title and the back and next buttons. Next checks the list size and, for
     * two or more images, opens a modal progress dialog and starts the frame chain at index 0.
     */
    private void FindByID() {
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.flexible_editphoto_title));
        toolbarTitle.setTextColor(Color.parseColor("#f96a1b"));
        ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
        ivBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loopcount must be at least 2 here, which also keeps callIntent's division by
                // loopcount away from zero.
                loopcount = Final_Selected_Image.size();
                if (loopcount == 0) {
                    Toast.makeText(mContext, "Select At Least 2 Images ..", Toast.LENGTH_SHORT).show();
                } else if (loopcount == 1) {
                    Toast.makeText(mContext, "Select At Least 2 Images..", Toast.LENGTH_SHORT).show();
                } else {
                    // idx and frameNumber are reset on every run, so a second press of Next
                    // numbers its frames from frame_00001 again.
                    idx = 0;
                    pdProcess = new ProgressDialog(mContext, R.style.AppDialogTheme);
                    pdProcess.setMax(100);
                    pdProcess.setProgress(0);
                    pdProcess.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // Non-cancelable, so the user cannot leave the chain half done by dismissing
                    // the dialog.
                    pdProcess.setCancelable(false);
                    pdProcess.show();
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = pdProcess.getWindow();
                    lp.copyFrom(window.getAttributes());
                    // The dialog window is given a height of 120 dp and centered after show(),
                    // when its window attributes exist.
                    lp.height = Utils.dpToPx(120);
                    lp.gravity = Gravity.CENTER;
                    window.setAttributes(lp);
                    frameNumber = 1;
                    prepareImage(idx);
                }
            }
        });
    }

    /**
     * Sets up the shared image loader with memory and disk caching, RGB_565 bitmaps, a
     * weak-reference memory cache and a 400 ms fade-in as the default display.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400)).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(defaultOptions).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    @Override
    public void onBackPressed() {
        // While a cell is being dragged, back only ends drag mode; otherwise the screen closes and
        // the back press is forwarded to the StartApp ad.
        if (gridView.isEditMode()) {
            gridView.stopEditMode();
        } else {
            super.onBackPressed();
            startAppAd.onBackPressed();
        }
    }


    CheeseDynamicAdapter adapter;

    /**
     * Rebuilds the adapter over the current list, takes the column count from the
     * abc_max_action_buttons integer resource, and applies the scale type and SaveImageAsync run
     * that match imageMode.
     */
    public void callBucketDisplay() {
        adapter = new CheeseDynamicAdapter(this, Final_Selected_Image, getResources().getInteger(R.integer.abc_max_action_buttons));
        gridView.setAdapter(adapter);
        if (imageMode == 0) {
            adapter.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            SaveImageAsync sv = new SaveImageAsync(AlbumArrange.this, false);
            sv.execute();
            sv.onUpdateListener(new SaveImageAsync.onUpdateAdapter() {
                @Override
                public void onBitmapSaved() {
                    adapter.notifyDataSetInvalidated();
                }
            });
        } else if (imageMode == 1) {
            adapter.setScaleType(ImageView.ScaleType.FIT_XY);
            SaveImageAsync sv = new SaveImageAsync(AlbumArrange.this, true);
            sv.execute();
            sv.onUpdateListener(new SaveImageAsync.onUpdateAdapter() {
                @Override
                public void onBitmapSaved() {
                    adapter.notifyDataSetInvalidated();
                }
            });
        }


    }

    /**
     * The export run's shared progress state: the dialog, the output subfolder (the tmp folder
     * while this is null), the number of images and the index of the one being processed.
     */
    ProgressDialog pdProcess;
    String saveFolder = null;
    int loopcount = 0;
    int idx = 0;

    /**
     * Loads the image at index through the image loader, then decodes it again from its file path.
     * Each outcome ends in callIntent, either directly or after a save, so the chain always moves
     * on to the next index.
     */
    private void prepareImage(final int index) {
        imageLoader.loadImage(Final_Selected_Image.get(index), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {

            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                // The photo is left out, and the run goes on with the next one.
                callIntent();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                // The screen width is the target for subsampling, and in square mode also the side
                // of the cropped frame.
                int screen_width = Utils.getScreenWidth();
                String picturePath = getRealPathFromURI(Uri.parse(imageUri));
                if (picturePath == null) {
                    // Gone from the media store while its picture was still cached: left out too.
                    callIntent();
                    return;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills the
                // option's size fields, which calculateInSampleSize then reads.
                bitmap = BitmapFactory.decodeFile(picturePath,
                        options);
                options.inSampleSize = BitmapCompression
                        .calculateInSampleSize(options, screen_width,
                                screen_width);
                options.inJustDecodeBounds = false;
                // Second decode at the reduced sample size, done before any cropping so that less
                // memory is used.
                bitmap = BitmapFactory.decodeFile(picturePath,
                        options);
                // Rotates the decoded bitmap according to the file's orientation, so frames come
                // out upright.
                bitmap = BitmapCompression.adjustImageOrientation(
                        new File(picturePath), bitmap);
                if (imageMode == 1) {
                    // Square mode crops to a square as wide as the screen.
                    bitmap = BitmapCompression.scaleCenterCrop(bitmap, screen_width, screen_width);
                }
                // Original mode pads the image onto a colored 640 square in a background task,
                // which then calls saveImage. Square mode writes at once on the current thread.
                if (imageMode == 0) {
                    new saveImageBackground().execute();
                } else if (imageMode == 1) {
                    saveImage();
                }
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {

            }
        });

    }

    /**
     * Static, so a path built by one instance stays for the rest of the process.
     */
    private static String folderPath = null;

    /**
     * Writes the shared bitmap as the next numbered JPEG under folderPath, in tmp while saveFolder
     * is null. Images skipped through onLoadingFailed never reach here, so they leave no gap in
     * the numbering.
     */
    private void saveImage() {
        if (folderPath == null)
            folderPath = (Environment.getExternalStorageDirectory().getPath()) + "/" +
                    getResources().getString(R.string.flexible_app_folder_name);
        File f;
        if (saveFolder == null)
            f = new File(folderPath + "/tmp");
        else
            f = new File(folderPath + "/" + saveFolder);


        // Have the object build the directory structure, if needed.
        if (!f.exists()) {
            f.mkdirs();
        }
        // Locale.US keeps the digits ASCII. With frameNumber = 7 the name is frame_00007.jpg, and
        // numbering starts at 1 for each run.
        File file = new File(f, "frame_" + String.format(Locale.US, "%05d", frameNumber) + ".jpg");
        // Incremented before the write, so a frame whose write fails still takes its number.
        frameNumber++;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // JPEG quality 70 for every frame.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                fos.close();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        // The chain advances even if writing failed, since the exceptions above are only printed.
        callIntent();
    }

    /**
     * Progress is set from idx before it is incremented. With 3 images the dialog shows 0, 33 and
     * 66 as each one finishes (integer division of 0, 100 and 200 by 3). After the last image
     * SaveExtraBitmap runs instead of another load.
     */
    void callIntent() {
        pdProcess.setProgress(idx * 100 / loopcount);
        idx++;
        if (idx < loopcount) {
            prepareImage(idx);
        } else {
            new SaveExtraBitmap().execute();
        }
    }

    /**
     * After all frames exist, writes frame_00000.jpg as a re-encoded copy of tmp/frame_00001.jpg,
     * then ends the run on the main thread.
     */
    class SaveExtraBitmap extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (folderPath == null)
                    folderPath = (Environment.getExternalStorageDirectory().getPath()) + "/" +
                            getResources().getString(R.string.flexible_app_folder_name);
                File f;
                if (saveFolder == null)
                    f = new File(folderPath + "/tmp");
                else
                    f = new File(folderPath + "/" + saveFolder);


                // Have the object build the directory structure, if needed.
                if (!f.exists()) {
                    f.mkdirs();
                }
                // Index 0 comes before the first frame that saveImage writes, which is numbered 1.
                File file = new File(f, "frame_" + String.format(Locale.US, "%05d", 0) + ".jpg");
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the file cannot be opened the task still reports true, and onPostExecute
                    // ends the run normally.
                    return true;
                }
                try {
                    // Read from the tmp folder, whatever saveFolder is.
                    bitmap = BitmapFactory.decodeFile(folderPath + "/tmp/frame_00001.jpg");
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed on every path, and returning from finally makes a failed
                    // decode or compress report true as well.
                    fos.close();
                    return true;
                }
            } catch (Exception e) {
            }
            // Reached only when an exception is thrown before the inner block, whose finally
            // returns first.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The result is not checked: each run resets idx, dismisses the dialog, recycles the
            // last bitmap and empties both image loader caches before moving on.
            idx = 0;
            if (pdProcess != null)
                if (pdProcess.isShowing())
                    pdProcess.dismiss();
            try {
                if (bitmap != null)
                    bitmap.recycle();
            } catch (Exception e) {
            }

            if (imageLoader != null) {
                imageLoader.clearDiskCache();
                imageLoader.clearMemoryCache();

            }
            // With no subfolder, the slideshow screen opens either through the interstitial's
            // close callback, if an ad is ready, or directly.
            if (saveFolder == null) {
                if (mInterstitialAd.isLoaded())
                    mInterstitialAd.show();
                else {
                    Intent intent = new Intent(AlbumArrange.this, SlideshowMakerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }

        }
    }

    /**
     * The request code shared by callEditIntent and onActivityResult to recognize the editor's
     * result.
     */
    private static final int RESULT_FROM_EDIT_ACTIVITY = 99;

    /**
     * Creates VideoMaker/projectName under external storage, including missing parents, and does
     * nothing if it already exists.
     */
    void createFolderProject(String projectName) {
        File f = new File((Environment.getExternalStorageDirectory().getPath()) + "/VideoMaker/" + projectName);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On a successful edit, the list entry at the position saved by callEditIntent is replaced
        // with a content URI for the edited file, that path is scanned, and the grid is rebuilt.
        if (resultCode == RESULT_OK && requestCode == RESULT_FROM_EDIT_ACTIVITY) {
            Final_Selected_Image.set(Extend.Temp_Position, getImageContentUri(mContext, new File(Extend.Temp_URL)).toString());
            scanFile(getImageContentUri(mContext, new File(Extend.Temp_URL)).toString());
            callBucketDisplay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter is made each time the screen comes to the front, so the grid reflects any
        // change made to the shared list elsewhere; this is also where the grid first gets an
        // adapter after onCreate.
        adapter = new CheeseDynamicAdapter(this, Final_Selected_Image, getResources().getInteger(R.integer.abc_max_action_buttons));
        adapter.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        gridView.setAdapter(adapter);
        if (imageMode == 0) {
            adapter.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            SaveImageAsync sv = new SaveImageAsync(AlbumArrange.this, false);
            sv.execute();
            sv.onUpdateListener(new SaveImageAsync.onUpdateAdapter() {
                @Override
                public void onBitmapSaved() {
                    adapter.notifyDataSetInvalidated();
                }
            });
        } else if (imageMode == 1) {
            adapter.setScaleType(ImageView.ScaleType.FIT_XY);
            SaveImageAsync sv = new SaveImageAsync(AlbumArrange.this, true);
            sv.execute();
            sv.onUpdateListener(new SaveImageAsync.onUpdateAdapter() {
                @Override
                public void onBitmapSaved() {
                    adapter.notifyDataSetInvalidated();
                }
            });

        }
    }

    /**
     * The number of the next frame file. Each run resets it to 1 and saveImage increments it.
     */
    int frameNumber = 1;

    /**
     * Returns a MediaStore content URI for the file. If a row with the same DATA path exists, its
     * _ID is appended (id 42 gives the images collection URI followed by /42). If there is none
     * but the file exists, a row is inserted and its URI returned; otherwise the result is null.
     * The cursor is closed on every branch.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else if (imageFile.exists()) {
            if (cursor != null)
                cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            if (cursor != null)
                cursor.close();
            return null;
        }
    }

    /**
     * Asks the media scanner to index the given path; the completion callback does nothing.
     */
    private void scanFile(String path) {

        MediaScannerConnection.scanFile(AlbumArrange.this,
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }

    /**
     * Opens the image editor for one list entry and tells it to write to edittmp/crop_ followed by
     * the current milliseconds and .jpg. The output path and the position go into Extend's statics
     * so that onActivityResult knows which entry to replace.
     */
    public void callEditIntent(int position) {

        Intent in = new Intent(mContext, ImageEditorActivity.class);
        in.putExtra("imguri", Final_Selected_Image.get(position));

        File file = new File(folderPath, "/edittmp");
        if (!file.exists()) {
            file.mkdirs();
        }
        String output_Path;
        output_Path = file.getAbsolutePath() + "/crop_" + System.currentTimeMillis() + ".jpg";
        Temp_URL = output_Path;
        Temp_Position = position;
        in.putExtra("output", output_Path);
        startActivityForResult(in, RESULT_FROM_EDIT_ACTIVITY);
    }

    /**
     * Maps a content URI to its DATA column, the file path, through act's resolver. It returns
     * null when the query finds no row, which onLoadingComplete treats as a skipped image.
     */
    public String getRealPathFromURI(Uri contentUri) {

        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = act.getContentResolver().query(contentUri, proj, // Which
                // columns
                // to
                // return
                null, // WHERE clause; which rows to return (all rows)
                null, // WHERE clause selection arguments (none)
                null); // Order-by clause (ascending by name)

        String result = null;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(
                    MediaStore.Images.Media.DATA);
            result = cursor.getString(column_index);
        }
        cursor.close();
        return result;
    }

    /**
     * Moves one entry rather than swapping two. From 3 to 1, [A,B,C,D] becomes [A,D,B,C]; from 0
     * to 2 it becomes [B,C,A,D]. Entries in between shift by one, the list size never changes, and
     * equal positions leave it as it is.
     */
    void draggableRearrangeAdapter(int from_PO, int to_PO) {
        if (from_PO != to_PO) {
            if (from_PO > to_PO) {
                ArrayList<String> movedImage = new ArrayList<>();
                movedImage.add(Final_Selected_Image.get(from_PO));
                for (int i = from_PO; i > to_PO; i--) {
                    Final_Selected_Image.set(i, Final_Selected_Image.get(i - 1));
                }
                Final_Selected_Image.set(to_PO, movedImage.get(0));
            } else {
                ArrayList<String> movedImage = new ArrayList<String>();
                movedImage.add(Final_Selected_Image.get(from_PO));
                for (int i = from_PO; i < to_PO; i++) {
                    Final_Selected_Image.set(i, Final_Selected_Image.get(i + 1));
                }
                Final_Selected_Image.set(to_PO, movedImage.get(0));
            }
        }
    }

    /**
     * Pads the shared bitmap onto a 640 by 640 square filled with the preferred background color,
     * then saves it through onPostExecute on the main thread.
     */
    class saveImageBackground extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            Paint paint = new Paint();

            // Each listed value paints the color it was compared with, except Color.GREEN, which
            // paints #008000. Any unlisted value falls through to the preference color itself.
            if (PreferenceManager.getBackgroundColor() == Color.BLACK) {
                paint.setColor(Color.parseColor("#000000"));
            } else if (PreferenceManager.getBackgroundColor() == Color.WHITE) {
                paint.setColor(Color.parseColor("#FFFFFF"));
            } else if (PreferenceManager.getBackgroundColor() == Color.BLUE) {
                paint.setColor(Color.parseColor("#0000FF"));
            } else if (PreferenceManager.getBackgroundColor() == Color.RED) {
                paint.setColor(Color.parseColor("#ff0000"));
            } else if (PreferenceManager.getBackgroundColor() == Color.GREEN) {
                paint.setColor(Color.parseColor("#008000"));
            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#800080")) {
                paint.setColor(Color.parseColor("#800080"));
            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#ffa500")) {
                paint.setColor(Color.parseColor("#ffa500"));
            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#ffff00")) {
                paint.setColor(Color.parseColor("#ffff00"));
            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#FF69B4")) {
                paint.setColor(Color.parseColor("#FF69B4"));
            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#EE82EE")) {
                paint.setColor(Color.parseColor("#EE82EE"));
            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#FA8072")) {
                paint.setColor(Color.parseColor("#FA8072"));
            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#F0E68C")) {
                paint.setColor(Color.parseColor("#F0E68C"));
            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#9ACD32")) {
                paint.setColor(Color.parseColor("#9ACD32"));
            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#20B2AA")) {
                paint.setColor(Color.parseColor("#20B2AA"));
            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#F0E68C")) {
                paint.setColor(Color.parseColor("#F0E68C"));
            } else if (PreferenceManager.getBackgroundColor() == Color.parseColor("#8B4513")) {
                paint.setColor(Color.parseColor("#8B4513"));
            } else {
                paint.setColor(PreferenceManager.getBackgroundColor());
            }

            // The longer side is scaled to 640 and the other side keeps the ratio. For 1920x1080
            // the image becomes 640x360 with y = (640 - 360) / 2 = 140; for 1080x1920 it becomes
            // 360x640 with x = 140. A square image takes the else branch and fills the whole
            // canvas.
            int newwidth = 640;
            int newheight = 640;
            int imgwidth = bitmap.getWidth();
            int imgheight = bitmap.getHeight();
            int x = 0, y = 0;

            if (imgwidth > imgheight) {
                newwidth = 640;
                newheight = ((newwidth * imgheight) / imgwidth);
                if (newheight == 640) {
                    newheight = newwidth;
                    x = 0;
                }
                y = (newwidth - newheight) / 2;
            } else {
                newheight = 640;
                newwidth = ((newheight * imgwidth) / imgheight);
                if (newwidth == 640) {
                    newwidth = newheight;
                    y = 0;
                }
                x = (newheight - newwidth) / 2;
            }

            // The canvas is first filled with the paint, then the scaled image is drawn at the
            // centering offset, leaving colored bars on the shorter axis.
            Bitmap resizeLargeImageBackTemp = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(resizeLargeImageBackTemp);

            canvas.drawRect(0, 0, 640, 640, paint);
            Canvas canvasCopy = new Canvas(resizeLargeImageBackTemp);
            // Scaled without filtering, so each pixel is taken from its nearest source pixel.
            Bitmap bitmaptcopy = Bitmap.createScaledBitmap(bitmap, newwidth, newheight, false);
            canvasCopy.drawBitmap(bitmaptcopy, x, y, null);

            // The padded square replaces the shared bitmap, so saveImage writes it rather than the
            // decoded original.
            bitmap = resizeLargeImageBackTemp;

            return bitmap != null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // A true result saves the padded frame; false moves on to the next image without
            // writing one.
            if (aBoolean) {
                saveImage();
            } else {
                callIntent();
            }
        }
    }

}
