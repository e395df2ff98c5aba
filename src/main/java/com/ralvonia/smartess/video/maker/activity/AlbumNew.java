/*
 * Lets the user browse device images grouped by folder and pick images into a horizontal strip
 * before moving on to arrange them. On each resume, getMediaAsync queries the media store in the
 * background and fills data and Utils.bucketImages in matching order. It then builds the folder
 * list and chains getMediaBasedOnTask, which fills the grid with the images of the folder at index
 * bucketid. Picked images are held in the shared Extend.Final_Selected_Image list; selectImage
 * animates a copy of each into llHsList and wires a delete button that removes it again. The Next
 * button opens AlbumArrange only when at least two images are picked, and waits for an
 * interstitial ad to close if one is loaded.
 */
package com.ralvonia.smartess.video.maker.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.adapter.AlbumNewAdapter;
import com.ralvonia.smartess.video.maker.newalbum.AllListFile;
import com.ralvonia.smartess.video.maker.newalbum.Extend;
import com.ralvonia.smartess.video.maker.newalbum.GridViewAdapter;
import com.ralvonia.smartess.video.maker.newalbum.GridViewFile;
import com.ralvonia.smartess.video.maker.newalbum.ListViewAdapter;
import com.ralvonia.smartess.video.maker.object.AlbumImageSelect;
import com.ralvonia.smartess.video.maker.object.GallaryAlbum;
import com.ralvonia.smartess.video.maker.object.SelectBucketImage;
import com.ralvonia.smartess.video.maker.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class AlbumNew extends ActionBarActivity {

	Context mContext;
	AlbumNewAdapter albumAdapter;
	Toolbar mToolbar;
	LinearLayout rlParentView;
	RecyclerView rvAlbumLList;
	ImageButton ivBtnBack;
	TextView toolbarTitle;
	ImageButton ivBtnNext;
	LinearLayout llHsList;
	FrameLayout lnr_gridview;
	/**
	 * Process-wide loader singleton; initImageLoader must configure it before any displayImage
	 * call here.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	LinearLayout flMoveArea;
	/**
	 * Replaced each time the folder list loads; callBucketDisplay notifies it without a null
	 * check, so it must exist before a folder is switched.
	 */
	public static ListViewAdapter adapter;
	public static GridViewAdapter gridadapter;
	ListView listview;
	GridView gridView;
	TextView txtview_selected_size;
	ImageButton imgbtn_delete, imgbtn_next;
	DisplayImageOptions display_image_options;
	InterstitialAd mInterstitialAd;
	PagerViewer hsList;
	/**
	 * Screen width minus 100dp, set once in onCreate; selectImage uses it to decide whether the
	 * strip still has room for another thumbnail.
	 */
	int width;
	/**
	 * Side length in pixels of both the flying copy and the strip rows; reset from the dimension
	 * resource on every resume.
	 */
	int imgsize;
	public static int Listview_Selected_Pos = 0;
	/**
	 * One row per folder; static, so onResume clears it before the reload adds rows again.
	 */
	public static ArrayList<AllListFile> arraylist = new ArrayList<AllListFile>();
	/**
	 * Images of the currently shown folder; cleared on resume and in callBucketDisplay before
	 * getMediaBasedOnTask refills it.
	 */
	public static ArrayList<GridViewFile> gridlist = new ArrayList<GridViewFile>();
	/** Start App **/
	private StartAppAd startAppAd = new StartAppAd(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_albumlist);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mContext = this;
		StartAppSDK.init(AlbumNew.this, getString(R.string.ApplicationID), true);
		startAppAd.loadAd();
		AdmobLoad();
		initImageLoader();

		imgsize = (int) getResources().getDimension(R.dimen.imgsize);
		rlParentView = (LinearLayout) findViewById(R.id.rlParentView);
		lnr_gridview = (FrameLayout) findViewById(R.id.lnr_gridview);
		listview = (ListView) findViewById(R.id.listview);
		gridView = (GridView) findViewById(R.id.gridView);

		hsList = (PagerViewer) findViewById(R.id.hsList);
		llHsList = (LinearLayout) findViewById(R.id.llHsList);

		// Example: on a 1080 px wide screen where 100dp converts to 300 px, width is 780.
		width = getResources().getDisplayMetrics().widthPixels - Utils.dpToPx(100);
		flMoveArea = (LinearLayout) findViewById(R.id.flMoveArea);

		// Runs after setContentView so the toolbar views can be found.
		FindByID();

	}

	/**
	 * Reloads everything on each resume, so returning from another screen shows current media and
	 * a strip that matches the shared selection.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		arraylist.clear();
		gridlist.clear();
		Utils.bucketImages.clear();
		Listview_Selected_Pos = 0;
		// Back to the first folder, since the new folder list is built from scratch.
		bucketid = 0;
		// Runs in the background while the strip is rebuilt below on the UI thread.
		new getMediaAsync().execute();

		// Both branches empty the strip and reset the slot counter; only the else branch then
		// replays selectImage for every stored URI so the strip shows the saved selection again.
		if (Extend.Final_Selected_Image.size() == 0) {
			if (llHsList.getChildCount() > 0) {
				llHsList.removeAllViews();
			}
			hsPosition = 0;
			imgsize = (int) getResources().getDimension(R.dimen.imgsize);
		} else {
			if (llHsList.getChildCount() > 0) {
				llHsList.removeAllViews();
			}
			hsPosition = 0;
			imgsize = (int) getResources().getDimension(R.dimen.imgsize);

			for (int i = 0; i < Extend.Final_Selected_Image.size(); i++) {
				// With x and y of 0, selectImage starts each copy 100dp left of the origin and 10
				// px down.
				selectImage(Uri.parse(Extend.Final_Selected_Image.get(i)), 0, 0);

			}
		}
	}

	/**
	 * Sets up the shared loader with its default configuration; onCreate calls it before any view
	 * can request an image.
	 */
	private void initImageLoader() {
		// UNIVERSAL IMAGE LOADER SETUP
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		display_image_options =
		        new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.exit_sample_loading)
		                .showImageForEmptyUri(R.drawable.exit_sample_loading).showImageOnFail(R.drawable.exit_sample_loading)
		                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
		                .build();

	}

	private void FindByID() {

		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		toolbarTitle.setText(getResources().getString(R.string.flexible_selectphoto_title));
		toolbarTitle.setTextColor(Color.parseColor("#f96a1b"));
		ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
		ivBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the shared selection and the strip before leaving; onBackPressed clears
				// them again after finishing.
				Extend.Final_Selected_Image.clear();
				llHsList.removeAllViews();
				GridDisplay();
				onBackPressed();
			}
		});
		ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
		ivBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When an ad is ready the check below is skipped here and repeated in onAdClosed,
				// so navigation happens only after the ad is dismissed.
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				} else {
					int img_size = Extend.Final_Selected_Image.size();
					// Zero and one selected image get the same message; two or more open the
					// arrange screen.
					if (img_size == 0) {
						Toast.makeText(mContext, "Select At Least 2 Images ...", Toast.LENGTH_SHORT).show();
					} else if (img_size == 1) {
						Toast.makeText(mContext, "Select At Least 2 Images ...", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(AlbumNew.this, AlbumArrange.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Creates the interstitial and requests its first ad; onAdClosed runs the same selection check
	 * as the Next button and then asks for a fresh ad, so a later press can show one again.
	 */
	private void AdmobLoad() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.google_full_id));
		mInterstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdClosed() {

				int img_size = Extend.Final_Selected_Image.size();
				if (img_size == 0) {
					Toast.makeText(mContext, "Select At Least 2 Images ...", Toast.LENGTH_SHORT).show();
				} else if (img_size == 1) {
					Toast.makeText(mContext, "Select At Least 2 Images ...", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(AlbumNew.this, AlbumArrange.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

				requestIntrestial();
			}

			@Override
			public void onAdFailedToLoad(int i) {

			}
		});

		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	protected void requestIntrestial() {

		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * One entry per folder, taken from that folder's first existing image; recreated in
	 * getMediaAsync.onPreExecute.
	 */
	ArrayList<GallaryAlbum> data = null;
	/**
	 * Id of the folder whose images albumdata is currently gathering.
	 */
	String lastBucketID = "";
	SelectBucketImage selection = null;
	ArrayList<AlbumImageSelect> albumdata = null;

	/**
	 * Loads the folder list off the UI thread, then shows it and starts the grid load for the
	 * current bucketid.
	 */
	class getMediaAsync extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// The list is created on the UI thread before getMedia fills it in the background.
			data = new ArrayList<>();
		}

		@Override
		protected String doInBackground(Void... params) {
			getMedia();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Entry i of data is paired with entry i of Utils.bucketImages for its image count, so
			// both lists must hold buckets in the same order.
			if (data.size() > 0) {
				for (int i = 0; i < data.size(); i++) {
					arraylist.add(new AllListFile(data.get(i).bucketId, data.get(i).bucketName, data.get(i).count, data
					        .get(i).imgId,
					        data.get(i).imgUri, Utils.bucketImages.get(i).images.size()));
				}
				adapter = new ListViewAdapter(AlbumNew.this, arraylist, imageLoader);
				listview.setAdapter(adapter);

				// Chained here so Utils.bucketImages is complete before the grid reads from it.
				new getMediaBasedOnTask().execute();

			} else {
				Toast.makeText(AlbumNew.this, "No Media Record Found", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Rows come sorted by bucket name, then newest id first, so each bucket's first row gives its
	 * cover image. A new bucket id flushes the images gathered so far into Utils.bucketImages. An
	 * empty cursor adds nothing.
	 */
	private void getMedia() {

		Uri uri = Media.EXTERNAL_CONTENT_URI;
		String[] projection = { Media._ID, Media.DATA, Media.BUCKET_ID,
		        Media.BUCKET_DISPLAY_NAME, Media.WIDTH, Media.HEIGHT };
		ArrayList<String> ids = new ArrayList<String>();

		// excluding images from the app's own folder
		Cursor cursor = getContentResolver().query(uri, projection,
		        Media.BUCKET_DISPLAY_NAME + " != ?",
		        new String[] { getResources().getString(R.string.flexible_app_folder_name) },
		        Media.BUCKET_DISPLAY_NAME + " ASC," + Media._ID + " DESC");
		if (cursor.getCount() >= 0) {
			if (cursor.moveToFirst()) {
				int bucketColumn = cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
				int bucketId = cursor.getColumnIndex(Media.BUCKET_ID);
				int imgId = cursor.getColumnIndex(Media._ID);
				// Seeds the running folder with the first row's bucket so the first change of id
				// can be detected.
				lastBucketID = cursor.getString(bucketId);
				selection = new SelectBucketImage();
				albumdata = new ArrayList<>();
				selection.bucketid = lastBucketID;

				do {
					GallaryAlbum albuminfo = new GallaryAlbum();
					albuminfo.bucketName = cursor.getString(bucketColumn);
					albuminfo.bucketId = cursor.getString(bucketId);
					int idmages = cursor.getInt(imgId);
					Uri imguri =
					        Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI,
					                Integer.toString(idmages));
					String path = cursor.getString(cursor.getColumnIndex(Media.DATA));
					File file = new File(path);
					// A row whose file is missing adds neither a cover nor an image.
					if (file.exists()) {
						// If either column is missing or not a number, the exception is swallowed
						// and the defaults stay, width 0 and height 1.
						int width = 0;
						int height = 1;
						try {
							width = Integer.parseInt(cursor
							        .getString(cursor.getColumnIndex(Media.WIDTH)));
							height = Integer.parseInt(cursor
							        .getString(cursor.getColumnIndex(Media.HEIGHT)));
						} catch (Exception e) {
						}
						// The first existing row of each folder becomes its cover, since ids
						// remembers every folder already seen.
						if (!ids.contains(albuminfo.bucketId)) {
							ids.add(albuminfo.bucketId);
							albuminfo.imgUri = imguri;
							albuminfo.imgId = idmages;
							data.add(albuminfo);
							// Example: for rows A1, A2, B1, reaching B1 flushes folder A with
							// images A1 and A2, then B1 starts a fresh albumdata.
							if (!lastBucketID.equals(albuminfo.bucketId)) {
								selection.bucketid = lastBucketID;
								selection.images = new ArrayList<>();
								selection.images
								        .addAll(albumdata);
								Utils.bucketImages.add(selection);
								lastBucketID = albuminfo.bucketId;
								selection = new SelectBucketImage();
								albumdata = new ArrayList<>();
							}

						}
						AlbumImageSelect img = new AlbumImageSelect();
						img.imgUri = imguri;
						img.imgId = idmages;
						img.imgPos = -1;
						img.width = width;
						img.height = height;
						albumdata.add(img);

					}

				} while (cursor.moveToNext());
				// The last folder is never followed by a new id, so it is flushed here after the
				// loop.
				selection.bucketid = lastBucketID;
				selection.images = new ArrayList<>();
				selection.images
				        .addAll(albumdata);
				Utils.bucketImages.add(selection);

			}
		}
		cursor.close();

	}

	/**
	 * Switches the grid to the folder at position: clears gridlist, stores the index for
	 * getMediaBasedOnTask, refreshes both adapters, then reloads. gridadapter must already exist,
	 * which holds once a grid load has succeeded.
	 */
	public void callBucketDisplay(int position) {
		gridlist.clear();
		bucketid = position;
		listview.invalidateViews();
		adapter.notifyDataSetChanged();
		gridadapter.notifyDataSetChanged();

		new getMediaBasedOnTask().execute();
	}

	/**
	 * Safe to call before any grid has loaded, because gridadapter is checked for null.
	 */
	public void GridDisplay() {
		gridView.invalidateViews();
		if (gridadapter != null)
			gridadapter.notifyDataSetChanged();
	}

	/**
	 * Index into Utils.bucketImages and arraylist, not a media-store bucket id.
	 */
	int bucketid = 0;

	/**
	 * Shows a modal progress dialog while the image URIs of folder bucketid are copied into
	 * gridlist off the UI thread.
	 */
	private class getMediaBasedOnTask extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog pdmedia = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdmedia = new ProgressDialog(mContext, R.style.AppDialogTheme);
			pdmedia.setMessage("Loading...");
			pdmedia.setCancelable(false);
			pdmedia.show();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (data.size() > 0) {
				// The folder rows were already copied into arraylist, so data is no longer needed.
				data.clear();
			}
			try {

				int length = Utils.bucketImages.get(bucketid).images.size();
				for (int i = 0; i < length; i++) {
					gridlist.add(new GridViewFile(
					        Utils.bucketImages.get(bucketid).images.get(i).imgUri));
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (pdmedia != null && pdmedia.isShowing())
				pdmedia.dismiss();
			if (result) {
				// A new adapter over the refilled gridlist is built on every successful load.
				gridadapter = new GridViewAdapter(AlbumNew.this, gridlist, imageLoader);
				gridView.setAdapter(gridadapter);

			}
		}

	}

	/**
	 * Number of strip slots filled, which sets the animation's x target; reset on resume and
	 * lowered after a delete.
	 */
	int hsPosition = 0;

	/**
	 * Static tag counter shared by all instances; each strip row and its delete button get the
	 * same value so a click can find its row.
	 */
	static int count = 0;

	/**
	 * Animates a copy of the image from (x, y) toward the strip over 1000 ms. 800 ms after the
	 * start it adds a thumbnail row with a delete button to llHsList, and the row's image is
	 * loaded when the animation ends. It does not add filepath to Extend.Final_Selected_Image, so
	 * callers keep that list.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void selectImage(final Uri filepath, float x, float y) {

		x -= Utils.dpToPx(100);
		y += 10;

		final ImageView ivMovable = new ImageView(mContext);
		ivMovable.setLayoutParams(new FrameLayout.LayoutParams(imgsize, imgsize));
		ivMovable.setScaleType(ImageView.ScaleType.FIT_XY);
		lnr_gridview.addView(ivMovable);
		ivMovable.setLeft((int) x);
		ivMovable.setTop((int) (y));
		ivMovable.setVisibility(View.VISIBLE);
		imageLoader.displayImage(filepath.toString(), ivMovable);

		AnimatorSet sets = new AnimatorSet();

		int height = gridView.getHeight();

		// animate the picked image down into the selected strip
		if ((llHsList.getWidth() + imgsize) < width + Utils.dpToPx(100)) {
			// Example: with hsPosition 2, imgsize 150 and 60dp as 180 px, the target x is 120.
			int translationX = hsPosition * imgsize - Utils.dpToPx(60);
			int translationY = height + 5;
			Animator[] animators = {
			        ObjectAnimator.ofFloat(ivMovable, "translationX", x, translationX),
			        ObjectAnimator.ofFloat(ivMovable, "translationY", y, translationY) };

			sets.playTogether(animators);
			hsPosition++;
		} else {
			// When the strip is full, the target is pinned to its right end and hsPosition does
			// not advance.
			hsList.computeScroll();
			int translationX = width - imgsize;
			int translationY = height + 5;
			Animator[] animators = {
			        ObjectAnimator.ofFloat(ivMovable, "translationX", x, translationX),
			        ObjectAnimator.ofFloat(ivMovable, "translationY", y, translationY) };

			sets.playTogether(animators);
		}

		sets.addListener(new Animator.AnimatorListener() {
			ImageView iv;
			ImageButton btndelete;
			int childwidth;

			@Override
			public void onAnimationStart(Animator animation) {

				// The 800 ms delay makes the row appear shortly before the 1000 ms flight ends.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						View inflatedView = View.inflate(mContext, R.layout.act_row_thumb, null);
						iv = (ImageView) inflatedView.findViewById(R.id.ivThumb);
						btndelete = (ImageButton) inflatedView.findViewById(R.id.btnDelete);
						btndelete.setTag(count);
						inflatedView.setTag(count);
						count++;
						btndelete.setVisibility(View.GONE);
						btndelete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Extend.Final_Selected_Image.remove(filepath.toString());
								GridDisplay();

								final int viewtag = Integer.parseInt("" + v.getTag());
								int length = llHsList.getChildCount();
								for (int i = 0; i < length; i++) {
									int selectedtag = Integer.parseInt("" + llHsList.getChildAt(i).getTag());
									if (selectedtag == viewtag) {
										final LinearLayout child = (LinearLayout) llHsList.getChildAt(i);
										childwidth = child.getWidth();
										// Depends on the row layout: its first child is a
										// FrameLayout whose second child is the delete button.
										ImageButton deletebtn = (ImageButton) ((FrameLayout) child.getChildAt(0)).getChildAt(1);
										deletebtn.setVisibility(View.GONE);
										final Handler handler = new Handler();
										// After 200 ms the row shrinks by 30 px every 100 ms.
										// Example: a 150 px row reaches 0 on the fifth step, 600
										// ms after the click, and is then removed.
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {

												if (childwidth > 0) {
													childwidth = childwidth - 30;
													child.setLayoutParams(new LinearLayout.LayoutParams(childwidth, imgsize));
													if (childwidth <= 0) {
														llHsList.removeView(child);
														handler.removeCallbacks(this);
													} else {
														handler.postDelayed(this, 100);
													}
												}
											}
										}, 200);

										break;
									}
								}

								// length was counted before the row is removed, so with 4 rows in
								// a strip narrower than width the next slot becomes 3.
								if (imgsize * length < width) {
									hsPosition = length - 1;
								}
							}
						});
						llHsList.addView(inflatedView);
						hsList.fullScrollOnLayout(View.FOCUS_RIGHT);
					}
				}, 800);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				try {
					// If the delayed inflation has not run yet, iv is a detached view, so
					// displayImage still has a target.
					if (iv == null)
						iv = new ImageView(getApplicationContext());

					imageLoader.displayImage(filepath.toString(), iv);
					btndelete.setVisibility(View.VISIBLE);
					ivMovable.setImageBitmap(null);
					ivMovable.setVisibility(View.GONE);
					// The flying copy is only for the animation and is dropped once it lands.
					lnr_gridview.removeView(ivMovable);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		sets.setDuration(1000).start();
	}

	/**
	 * Clears the shared selection and the strip after the default back handling.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Extend.Final_Selected_Image.clear();
		llHsList.removeAllViews();
		GridDisplay();
	}

	/**
	 * Returns the file path stored in the DATA column for contentUri, read from the first row. The
	 * cursor is closed in finally even when the lookup throws.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null,
			        null, null);
			int column_index = cursor
			        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
