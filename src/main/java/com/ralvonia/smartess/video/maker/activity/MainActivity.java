/*
 * Runs the app's home screen and prepares the app folder on external storage. onCreate goes
 * fullscreen, loads a banner and an interstitial ad, and wires the toolbar menu for sharing the
 * app or opening the store. When the installed version code changes, it deletes the cached Themes
 * folder. It sets up the image loader and a one-page ViewPager, clears leftover images and temp
 * folders, then copies bundled music and theme assets into the folder on a background task. Each
 * onResume empties the shared selection lists and resets preference counters before replaying the
 * intro animation. The create button opens AlbumNew, after the interstitial if one is loaded.
 */
package com.ralvonia.smartess.video.maker.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;

import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.fragment.ViewPagerAdapter;
import com.ralvonia.smartess.video.maker.utils.PreferenceManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("NewApi")
public class MainActivity extends ActionBarActivity {

	/**
	 * Set to this activity in onCreate and handed to the pager adapter; being static, it outlives
	 * any one instance.
	 */
	static Context mContext;
	/**
	 * Page count given to ViewPagerAdapter, so the pager shows one page.
	 */
	int Numboftabs = 1;
	ViewPagerAdapter adapter;
	ViewPager pager;
	ImageButton ivBtnCreate;
	ImageLoader imageLoader;
	InterstitialAd mInterstitialAd;
	Toolbar mToolBar;

	private static final int ANIM_DURATION_TOOLBAR = 300;
	private static final int ANIM_DURATION_FAB = 400;

	/**
	 * External storage root plus the app folder name. It is null until createimagesdir or onResume
	 * sets it, so each helper that reads it rebuilds it first when it is still null.
	 */
	String folderPath = null;

	@Override
	public void onStart() {
		super.onStart();
	}

	/** Called when the activity is stopped. */
	@Override
	public void onStop() {
		super.onStop();
	}

	/** Called when leaving the activity */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/** Called when the main activity is created */
	@Override
	protected void onCreate(Bundle saveInstanceBundle) {
		super.onCreate(saveInstanceBundle);
		// The window flags are set before setContentView so the first layout is already
		// fullscreen.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main_view);

		mContext = this;

		// This must run before FindByID, because the create button's click handler reads
		// mInterstitialAd.
		AdmobLoad();

		mToolBar = (Toolbar) findViewById(R.id.maintoolbar);
		mToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int id = item.getItemId();

				if (id == R.id.share_app) {
					// Any exception from building or starting the share chooser is swallowed, so a
					// failed share leaves the screen unchanged.
					try {
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_SUBJECT,
								"Photo Slideshow Video Maker");
						sendIntent
								.putExtra(
										Intent.EXTRA_TEXT,
										" Download App https://play.google.com/store/apps/details?id=com.ralvonia.smartess.video.maker");
						startActivity(Intent.createChooser(sendIntent,
								"Share Application"));
					} catch (Exception e) {
					}
				} else if (id == R.id.more_app) {
					startActivity(new Intent(
							"android.intent.action.VIEW",
							Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
				}

				return true;
			}
		});

		mToolBar.inflateMenu(R.menu.select_album);

		try {
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			// The stored version is compared with the installed versionCode. For example, stored 3
			// and installed 4 saves 4 and deletes the Themes folder, so the asset task below finds
			// it missing and copies the themes again.
			if (PreferenceManager.getVersion() != packageInfo.versionCode) {
				PreferenceManager.setVerion(packageInfo.versionCode);
				deleteThemeFile();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// This runs before setViewPager, which passes imageLoader to the adapter.
		initImageLoader();

		FindByID();

		setViewPager();

		// Besides creating the folder, this sets folderPath before the asset task reads it.
		createimagesdir();

		removeFrameImage();

		deleteTmpFile();

		deleteTempFile();

		// Copying music and themes can be slow, so it runs off the main thread.
		new loadFromAssetTask().execute();

	}

	private void AdmobLoad() {
		AdView mAdView = (AdView) findViewById(R.id.google_ad_banner);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		this.mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.google_full_id));
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded() {
			}

			public void onAdFailedToLoad(int errorCode) {
			}

			// Closing the ad is how AlbumNew opens when the button showed an ad. A new ad is then
			// requested, because a shown interstitial cannot be shown again.
			public void onAdClosed() {
				startActivity(new Intent(MainActivity.this, AlbumNew.class));
				requestIntrestial();
			}
		});
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	protected void requestIntrestial() {
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	@Override
	protected void onResume() {
		super.onResume();

		folderPath = Environment.getExternalStorageDirectory().getPath() + "/"
				+ getResources().getString(R.string.flexible_app_folder_name);

		// These static lists hold the previous session's picks, so coming back here starts a fresh
		// selection.
		if (com.ralvonia.smartess.video.maker.utils.Utils.bucketImages.size() > 0) {
			com.ralvonia.smartess.video.maker.utils.Utils.bucketImages.clear();
		}

		if (com.ralvonia.smartess.video.maker.utils.Utils.selectImageList.size() > 0) {
			com.ralvonia.smartess.video.maker.utils.Utils.selectImageList.clear();
		}

		if (com.ralvonia.smartess.video.maker.utils.Utils.cropSelection.size() > 0) {
			com.ralvonia.smartess.video.maker.utils.Utils.cropSelection.clear();
		}

		// The preference counters return to their start values, so the next album begins at index
		// 0 with no music chosen.
		PreferenceManager.setCounter(0);
		PreferenceManager.setCropIndex(0);
		PreferenceManager.setIndexId(0);
		PreferenceManager.setisMusic(false);

		startIntroAnimation();
	}

	private void FindByID() {
		ivBtnCreate = (ImageButton) findViewById(R.id.ivBtnCreate);
		ivBtnCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With an ad loaded, AlbumNew is opened by onAdClosed instead of here.
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				} else {
					startActivity(new Intent(MainActivity.this, AlbumNew.class));
				}
			}
		});
	}

	private void startIntroAnimation() {

		// The button starts two FAB sizes below its place and the toolbar starts 56 dp above its
		// place. Both slide back to 0 after a 300 ms delay, and the button overshoots slightly.
		ivBtnCreate.setTranslationY(2 * getResources()
				.getDimensionPixelOffset(R.dimen.btn_fab_size));
		mToolBar.setTranslationY(-com.ralvonia.smartess.video.maker.utils.Utils.dpToPx(56));

		mToolBar.animate()
				.translationY(0)
				.setDuration(ANIM_DURATION_TOOLBAR)
				.setStartDelay(300);

		ivBtnCreate.animate().translationY(0)
				.setInterpolator(new OvershootInterpolator(1.f)).setStartDelay(300)
				.setDuration(ANIM_DURATION_FAB).start();
	}

	private void setViewPager() {
		pager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new ViewPagerAdapter(getSupportFragmentManager(), Numboftabs,
				mContext, imageLoader);
		// The pager is disabled and has a single page, so it only hosts that one fragment.
		pager.setEnabled(false);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
	}

	private void loadFromAsstes() {

		// Copying is skipped when checkMusicExist already reports the music folder as complete.
		if (!checkMusicExist()) {
			if (folderPath == null) {
				folderPath = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/"
						+ getResources().getString(
								R.string.flexible_app_folder_name);
			}
			String StorePath = folderPath + "/music";
			String[] musicname;
			try {
				musicname = getAssets().list("music");
			} catch (IOException e) {
				e.printStackTrace();
				musicname = null;
			}
			// Each file listed under assets/music is copied into StorePath, and files already
			// there are kept.
			for (String aMusicname : musicname) {
				createFileFromInputStream("music", aMusicname, StorePath);
			}
		}

	}

	private void createFileFromInputStream(String assetDir, String fileName, String StorePath) {
		try (InputStream inp = getAssets().open(assetDir + "/" + fileName)) {
			// Files already on disk are skipped. An IOException is swallowed, and a failed copy
			// deletes its partial file, so that file is missing and a later start copies it again.
			File fileinDir = new File(StorePath + "/" + fileName);
			if (!fileinDir.exists()) {
				try (OutputStream out = new FileOutputStream(StorePath + "/"
						+ fileName)) {
					byte[] buffer = new byte[1024];
					int read;
					// read returns -1 at end of stream, which ends the loop. Each pass writes only
					// the bytes just read.
					while ((read = inp.read(buffer)) > 0) {
						out.write(buffer, 0, read);
					}
				} catch (IOException e) {
					fileinDir.delete();
				}
			}
		} catch (IOException e) {
		}

	}

	private void loadThemeFromAsstes() {

		if (!checkThemeExist()) {
			if (folderPath == null) {
				folderPath = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/"
						+ getResources().getString(
								R.string.flexible_app_folder_name);
			}

			String FolderPath = folderPath + "/Themes";
			File fileonDir = new File(FolderPath);

			// The .nomedia marker keeps the Android media scanner from listing theme images in
			// galleries. checkThemeExist has already created the folder, so createNewFile has a
			// parent.
			File noMediafile = new File(fileonDir, ".nomedia");
			try {
				if (!noMediafile.exists()) {
					noMediafile.createNewFile();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			String[] themeNames;
			try {
				themeNames = getAssets().list("themes");
			} catch (IOException e) {
				e.printStackTrace();
				themeNames = null;
			}
			for (String themeName : themeNames) {
				createFileFromInputStream("themes", themeName, FolderPath);
			}
		}

	}

	private Boolean checkMusicExist() {
		Boolean isMusicExist = false;

		if (folderPath == null) {
			folderPath = Environment.getExternalStorageDirectory().getPath()
					+ "/"
					+ getResources().getString(
							R.string.flexible_app_folder_name);
		}

		File path = new File(folderPath + "/music");
		// A missing folder is created here so the copy has a target, and it reports false so the
		// copy runs.
		if (!path.exists()) {
			path.mkdirs();
			isMusicExist = false;
		} else {
			// The folder counts as present only with exactly two entries. For example, 1 or 3
			// entries return false, and the copy runs again while skipping files that exist.
			if (path.list().length == 2) {
				isMusicExist = true;
			} else {
				isMusicExist = false;
			}
		}
		return isMusicExist;
	}

	private Boolean checkThemeExist() {
		Boolean isThemeExist = false;

		if (folderPath == null) {
			folderPath = Environment.getExternalStorageDirectory().getPath()
					+ "/"
					+ getResources().getString(
							R.string.flexible_app_folder_name);
		}

		final File path = new File(folderPath + "/Themes");
		if (!path.exists()) {
			path.mkdirs();
			isThemeExist = false;
		} else {
			// Unlike music, any entry at all counts as present.
			if (path.list().length > 0) {
				isThemeExist = true;
			} else {
				isThemeExist = false;
			}
		}
		return isThemeExist;
	}

	private void deleteTmpFile() {
		final File tmpDir = new File(
				Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ getResources().getString(
								R.string.flexible_app_folder_name) + "/tmp");
		deleteTmpDir(tmpDir);
	}

	/**
	 * Deletes depth-first, and a plain file is simply deleted. It returns false at the first child
	 * that fails, leaving the remaining children and the folder in place.
	 */
	public static boolean deleteTmpDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (String aChildren : children) {
				boolean success = deleteTmpDir(new File(dir, aChildren));
				if (!success) {
					return false;
				}
			}
		}
		// The directory is now empty so delete it
		return dir.delete();
	}

	private void deleteThemeFile() {
		final File themeDir = new File(
				Environment.getExternalStorageDirectory().getPath()
						+ "/"
						+ getResources().getString(
								R.string.flexible_app_folder_name) + "/Themes");
		deleteThemeDir(themeDir);
	}

	public static boolean deleteThemeDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (String aChildren : children) {
				// Children are removed with deleteTmpDir, so nested folders are deleted
				// recursively in the same way.
				boolean success = deleteTmpDir(new File(dir, aChildren));
				if (!success) {
					return false;
				}
			}
		}
		// The directory is now empty so delete it
		return dir.delete();
	}

	private void deleteTempFile() {
		File tempDir = new File(Environment.getExternalStorageDirectory()
				.toString() + "/temp");
		// This temp folder sits directly under the storage root, not inside the app folder. Only
		// its direct children are deleted, so the final delete fails if a non-empty subfolder
		// remains.
		if (tempDir.exists()) {
			File children[] = tempDir.listFiles();
			if (children != null) {
				for (File aChildren : children) {
					aChildren.delete();
				}
			}
			tempDir.delete(); // Delete empty directory

		}
	}

	private void removeFrameImage() {
		File appimages = new File(Environment.getExternalStorageDirectory()
				.getPath()
				+ "/"
				+ getResources().getString(R.string.flexible_app_folder_name));
		// Only .jpg and .png files at the top level of the app folder are removed; subfolders such
		// as music and Themes are left alone.
		if (appimages.exists()) {

			File[] files = appimages.listFiles();

			if (files != null) {

				for (File f : files) {
					if (f.getName().endsWith(".jpg")
							|| f.getName().endsWith(".png")) {
						f.delete();
					}
				}
			}
		}
	}

	private void createimagesdir() {
		if (folderPath == null) {
			folderPath = Environment.getExternalStorageDirectory().getPath()
					+ "/"
					+ getResources().getString(
							R.string.flexible_app_folder_name);
		}

		File folderfile = new File(folderPath);

		// A new folder is created empty. An existing one has its top-level .jpg files removed.
		if (!folderfile.exists()) {
			folderfile.mkdirs();
		} else if (folderfile.exists()) {

			final String jpgPattern = ".jpg";
			File[] files = folderfile.listFiles();

			if (files != null) {

				for (File f : files) {
					if (f.getName().endsWith(jpgPattern)) {
						f.delete();
					}
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Clears the keep-screen-on window flag before the activity is destroyed.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back opens Activity_Exit and finishes this activity, so it leaves the back stack.
		Intent exitintent = new Intent(getApplicationContext(),
				Activity_Exit.class);
		startActivity(exitintent);
		finish();
	}

	private void initImageLoader() {
		// Configures the shared ImageLoader singleton with a weak memory cache and memory and disk
		// caching. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, and images fade in
		// over 400 ms.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this.getApplicationContext())
				.memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(
						new DisplayImageOptions.Builder()
								.cacheInMemory(true)
								.cacheOnDisk(true)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.displayer(new FadeInBitmapDisplayer(400))
								.build()).build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	public void callCreate() {
		startActivity(new Intent(MainActivity.this, AlbumNew.class));

	}

	private class loadFromAssetTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Music is copied first and then themes, one after the other on the same background
			// thread; the returned result is not used.
			loadFromAsstes();
			loadThemeFromAsstes();
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}

}
