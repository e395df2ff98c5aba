/*
 * Previews a slideshow built from the frame images in the app's tmp folder and renders it to an
 * MP4 through the native createvideo call. onResume decodes the frames into bArr, and animate
 * steps through them, chaining one fade animation per slide and keeping time with an optional
 * music track. The music track is trimmed by VideoSliceSeekBar and polled by StateObserver. The
 * bottom buttons toggle one panel at a time through the static Theme_* flags, and backPage records
 * whether the filter strip is open. The Save path runs openStoryNameDialog, then
 * processVideoCreate, then either ProcessVideoAsync directly or the prepareImage/callFurtherLoop
 * chain followed by SaveExtraBitmap and ProcessVideoAsync. After encoding, the frames are deleted,
 * the video is opened in VideoViewActivity and the process exits; folderPath, Utils.filterIndex
 * and Utils.themeName are shared state read at each step.
 */
package dorsafen.slideshow.maker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.activity.AudioSelectActivity;
import com.ralvonia.smartess.video.maker.activity.VideoViewActivity;
import com.ralvonia.smartess.video.maker.adapter.ThemesListAdapter;
import com.ralvonia.smartess.video.maker.drawtext.PhotoThumb;
import com.ralvonia.smartess.video.maker.newalbum.Extend;
import com.ralvonia.smartess.video.maker.newalbum.VideoPlayerState;
import com.ralvonia.smartess.video.maker.newalbum.VideoSliceSeekBar;
import com.ralvonia.smartess.video.maker.object.ThemeListObject;
import com.ralvonia.smartess.video.maker.utils.PreferenceManager;
import com.ralvonia.smartess.video.maker.utils.Utils;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
@SuppressWarnings("deprecation")
public class SlideshowMakerActivity extends ActionBarActivity implements View.OnClickListener {
	
	// Interstitial ad object bound to this activity; its ad is loaded in onCreate and it is told
	// about the final back press before finish().
	private StartAppAd startAppAd = new StartAppAd(this); 

	Context mContext;
	Toolbar mToolBar;
	TextView toolbarTitle;
	RecyclerView recyclerView;
	ImageLoader imageLoader;
	// Set to 1 only by addFilterThumb and back to 99 whenever a panel is closed, so onBackPressed
	// can tell whether the filter strip is showing.
	int backPage = 99;
	// Index of the highlighted filter thumbnail; being static it keeps its value across new
	// instances of this activity, and addFilterThumb reads it to colour the matching entry.
	public static int Theme_Number;
	// Which bottom panel is open: each toolbar button sets its own flag and clears the others, so
	// at most one of theme list, filter strip and slide-time panel is marked open; onCreate resets
	// them because static values outlive a previous instance.
	public static boolean Theme_Status,Theme_Filter,Theme_Music,Theme_Second;
	// Starts as the app folder on external storage but is reassigned to its /tmp subfolder by
	// onBackPressed and by processVideoCreate's unfiltered branch, so code appending /Themes,
	// /Square or frame names reads whichever value was last set.
	String folderPath=null;
	// Null while no music is chosen; created in onActivityResult and released when music is
	// replaced, cleared, rendering starts or the activity is destroyed.
	MediaPlayer mPlayer = null;
	// Full path of the MP4 being produced, set in processVideoCreate and then handed to the
	// encoder, the media scanner and VideoViewActivity.
	String outputPath = "";
	ArrayList<ThemeListObject> themeArr;
	ArrayList<String> themeNameArr,themeFilter;
	ThemesListAdapter themeListAdapter;
	ImageButton imgbtn_theme, imgbtn_filter, imgbtn_second;

	static {
        // Static initializer, so the native library is loaded when the class is first loaded,
        // before any createvideo call can run.
        System.loadLibrary("slidemaker");
    }

	// Declare Views
	LinearLayout llSlideDetail, llMusicView, llBottomView, llHSView, lnr_bg_change;
	ImageView ivPreview;
	ImageButton ivBtnNext, ivBtnPreview, ivBtnDecrement, ivBtnIncrement,
			ivBtnAddMusic, ivBtnMusicClear, ivBtnMusicPlay, ivBtnCleraFilter,
			ivBtnBack;
	TextView tvNoofSlide, tvSlideDuration, tvSlideCount, tvMusicTitle,
			tvSeekLeft, tvSeekRight;
	HorizontalScrollView hsBottomView;
	VideoSliceSeekBar seekMusic;
	PhotoThumb photoThumb;
	// Click targets of the filter thumbnails in the same order as the effect indices, letting
	// onClick recover the chosen effect by position.
	ArrayList<LinearLayout> ivThumbEffect;
	SeekBar seekslideincrese;
	TextView tvSlideCountDesc,cus_txt_seconds;
	TextView tvSlideCountDesc_Interval;

	// Requests
	private static final int RESULT_FROM_MUSIC = 91;
	// Handled in onActivityResult; only RESULT_FROM_MUSIC is started from this class.
	private static final int RESULT_FROM_THEMES = 92;
	private static final int RESULT_FROM_FRONTCOVER = 93;
	private static final int RESULT_FROM_BACKCOVER = 94;

	View.OnClickListener onclickBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	ProgressDialog pd = null;
	// Absolute paths of the frames to re-render when a filter or theme is applied, filled by
	// getFileList in frame-name order.
	ArrayList<String> fileList;
	// processCnt is the index into fileList during the prepareImage loop, length is
	// fileList.size(), and frameCounter numbers the written frames from 1 so the outputs run
	// frame_00001.jpg, frame_00002.jpg and so on.
	int processCnt, length = 0, frameCounter = 1;

	View.OnClickListener onclickNext = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stopping the preview means setting lastImageIndex to -1 and calling animate(-1): it
			// shows slide 0 (index -1 + 1), and because lastImageIndex equals imageIndex when the
			// animation ends, the chain does not advance.
			if (isPlay) {
				lastImageIndex = -1;
				animate(ivPreview, lastImageIndex, false);
				ivBtnPreview.setImageResource(R.drawable.preview_play);
			}

			if (mPlayer != null) {
				// The music length is captured here so ProcessVideoAsync can compare the music
				// remaining after the trim point with the total slide time.
				mDuration = mPlayer.getDuration();
				if (mPlayer.isPlaying())
					mPlayer.pause();
			}
			openStoryNameDialog();
		}
	};

	int mDuration;

	Boolean isPlay = false;
	View.OnClickListener onclickPreview = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Music is paused first so that a toggle always leaves it in a known state before the
			// preview decides whether to start or stop.
			if (mPlayer != null && mPlayer.isPlaying()) {
				ivBtnMusicPlay.setImageResource(R.drawable.btn_music_play);
				mPlayer.pause();
			}
			if (isPlay) {
				isPlay = false;
				if (bArr.size() > 0) {
					ivBtnPreview.setImageResource(R.drawable.preview_play);
					animate(ivPreview, lastImageIndex, false);
					if (mPlayer != null && mPlayer.isPlaying()) {
						mPlayer.pause();
					}
				}
			} else {
				// Resumes at the slide after the last finished one; with lastImageIndex -1 this
				// starts at slide 0, and with an empty bArr nothing starts.
				if (bArr.size() > 0) {
					isPlay = true;
					ivBtnPreview.setImageResource(R.drawable.preview_pause);
					animate(ivPreview, lastImageIndex + 1, false);
					
					// A player at position 0 has never started, so it jumps to the left trim
					// handle; a paused player resumes where it stopped.
					if (mPlayer != null) {
						if (mPlayer.getCurrentPosition() == 0)
							mPlayer.seekTo(seekMusic.getLeftProgress());
						mPlayer.start();
						videoStateObserver.startVideoProgressObserving();
					}
				}
			}
		}
	};

	View.OnClickListener onclickSlideDecrement = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (isPlay) {
				lastImageIndex = -1;
				animate(ivPreview, lastImageIndex, false);
				ivBtnPreview.setImageResource(R.drawable.preview_play);
				isPlay = false;
			}
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
				ivBtnMusicPlay.setImageResource(R.drawable.btn_music_play);
				mPlayer.seekTo(seekMusic.getLeftProgress());
			}
			// tvSlideCount's text is the single store of seconds per slide; animate, the duration
			// labels and processVideoCreate all parse it back, so it must stay a plain integer
			// string.
			int val = Integer.parseInt(tvSlideCount.getText().toString());

			// Keeps seconds per slide at 1 or more; the increment button caps it at 99 and the
			// seek bar sets it to 1..15.
			if (val <= 1) {
				Toast.makeText(mContext, "Minimum value Exceed.",
						Toast.LENGTH_SHORT).show();
			} else {
				val -= 1;
				int noofslide = 0;
				if (bArr != null)
					noofslide = bArr.size();
				tvSlideCount.setText("" + val);
				tvNoofSlide.setText("" + noofslide + " Slides");
				// Total length is seconds per slide times the number of slides, for example 3 × 8
				// = 24 shown as "24 Seconds"; ProcessVideoAsync later parses this text back by
				// stripping " Seconds".
				tvSlideDuration.setText((val * noofslide) + " Seconds");
				cus_txt_seconds.setText("" + (val * noofslide));
			}
		}
	};

	View.OnClickListener onclickSlideIncrement = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (isPlay) {
				lastImageIndex = -1;
				animate(ivPreview, lastImageIndex, false);
				ivBtnPreview.setImageResource(R.drawable.preview_play);
				isPlay = false;
			}

			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
				ivBtnMusicPlay.setImageResource(R.drawable.btn_music_play);
				mPlayer.seekTo(seekMusic.getLeftProgress());
			}

			int val = Integer.parseInt(tvSlideCount.getText().toString());

			// Upper bound for the buttons; the seek bar's own range is only 1..15, so a
			// button-chosen value above 15 is replaced as soon as the seek bar moves.
			if (val >= 99) {
				Toast.makeText(mContext, "Maximum value Exceed.",
						Toast.LENGTH_SHORT).show();
			} else {
				val += 1;
				tvSlideCount.setText(val + "");
				int noofslide = 0;
				if (bArr != null)
					noofslide = bArr.size();
				tvSlideCount.setText("" + val);
				tvNoofSlide.setText("" + noofslide + " Slides");
				tvSlideDuration.setText((val * noofslide) + " Seconds");
				cus_txt_seconds.setText("" + (val * noofslide));
			}
		}
	};

	View.OnClickListener onclickAddMusic = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (isPlay) {
				lastImageIndex = -1;
				animate(ivPreview, lastImageIndex, false);
				ivBtnPreview.setImageResource(R.drawable.preview_play);
				isPlay = false;

			}
			// The old player is stopped and released before picking a new track, because
			// onActivityResult builds a fresh MediaPlayer for the chosen file.
			if (mPlayer != null) {
				if (mPlayer.isPlaying())
					mPlayer.stop();
				ivBtnMusicPlay.setImageResource(R.drawable.btn_music_play);
				mPlayer.release();
				mPlayer = null;
			}
			Intent intent = new Intent(SlideshowMakerActivity.this,
					AudioSelectActivity.class);
			startActivityForResult(intent, RESULT_FROM_MUSIC);
		}
	};

	View.OnClickListener onclickMusicPlay = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Any running slide preview is stopped first, rewinding the music to the left trim
			// handle, so the button below then starts music alone.
			if(isPlay)
			{
				lastImageIndex = -1;
				animate(ivPreview, lastImageIndex, false);
				ivBtnPreview.setImageResource(R.drawable.preview_play);
				isPlay = false;
				if (mPlayer != null && mPlayer.isPlaying()) {
					mPlayer.pause();
					mPlayer.seekTo(seekMusic.getLeftProgress());
					seekMusic.setSliceBlocked(false);
					seekMusic.removeVideoStatusThumb();
				}
			}
			// Playback always restarts from the left trim handle, and the observer moves the
			// status thumb and stops the music when it reaches the right handle.
			if (mPlayer != null) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
					ivBtnMusicPlay.setImageResource(R.drawable.btn_music_play);
					seekMusic.setSliceBlocked(false);
					mPlayer.seekTo(seekMusic.getLeftProgress());
					seekMusic.removeVideoStatusThumb();
				} else {
					mPlayer.seekTo(seekMusic.getLeftProgress());
					mPlayer.start();
					ivBtnMusicPlay.setImageResource(R.drawable.btn_music_pause);
					seekMusic.videoPlayingProgress(seekMusic
							.getLeftProgress());
					videoStateObserver.startVideoProgressObserving();
				}
			}
		}
	};
	public View.OnClickListener onclickMusicClear = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Stops the slide preview before the player is released, so the end of the animation
			// chain cannot touch a released player.
			if(isPlay)
			{
				lastImageIndex =-1;
				animate(ivPreview, lastImageIndex, false);
				ivBtnPreview.setImageResource(R.drawable.preview_play);
				isPlay = false;
			}
			if (mPlayer != null) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				}
				ivBtnMusicPlay.setImageResource(R.drawable.btn_music_play);
				mPlayer.release();
				mPlayer = null;
			}

			llMusicView.setVisibility(View.GONE);
			ivBtnAddMusic.setVisibility(View.VISIBLE);
			// With the flag false, ProcessVideoAsync takes the branch that builds the video with
			// no audio input.
			PreferenceManager.setisMusic(false);
		}
	};

	View.OnClickListener onclickBottomView = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (isPlay) {
				lastImageIndex = -1;
				animate(ivPreview, lastImageIndex, false);
				ivBtnPreview.setImageResource(R.drawable.preview_play);
				isPlay = false;
			}
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
				ivBtnMusicPlay.setImageResource(R.drawable.btn_music_play);
				mPlayer.seekTo(seekMusic.getLeftProgress());
			}
			// The tag must be a String holding an integer; any other tag makes the cast or
			// parseInt throw. Tag 0 does nothing and tag 1 opens the filter strip.
			int postion = Integer.parseInt((String) view.getTag());

			switch (postion) {
			case 0:
				break;

			case 1:
				hsBottomView.setVisibility(View.GONE);
				llBottomView.setVisibility(View.VISIBLE);
				addFilterThumb();
				break;
			}
		}
	};
	View.OnClickListener onclickEffectClear = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (isPlay) {
				lastImageIndex = -1;
				animate(ivPreview, lastImageIndex, false);
				ivBtnPreview.setImageResource(R.drawable.preview_play);
				isPlay = false;
			}
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
				ivBtnMusicPlay.setImageResource(R.drawable.btn_music_play);
				mPlayer.seekTo(seekMusic.getLeftProgress());
			}

			int postion = Integer.parseInt((String) view.getTag());
			// Tag 0 drops the theme and re-renders the first slide with the current filter;
			// photoThumb keeps its previous image when bArr is empty.
			if (postion == 0) {

				Utils.themeName = null;
				if (Utils.filterIndex >= 0) {
					if (bArr != null) {
						if (bArr.size() > 0)
							photoThumb = new PhotoThumb(mContext, bArr.get(0));
					}
					ivPreview.setImageBitmap(photoThumb
							.ApplyEfffectToImg(Utils.filterIndex));
				} else {
					// With no filter chosen (-1), effect 0 is used just for this preview and then
					// -1 is restored, so the stored choice is unchanged.
					Utils.filterIndex = 0;
					if (bArr != null) {
						if (bArr.size() > 0)
							photoThumb = new PhotoThumb(mContext, bArr.get(0));
					}
					ivPreview.setImageBitmap(photoThumb
							.ApplyEfffectToImg(Utils.filterIndex));
					Utils.filterIndex = -1;
				}

			} else if (postion == 1) {

				// Tag 1 selects effect 0 when a theme is set and no effect otherwise; with no
				// effect the raw first bitmap is shown.
				if (Utils.themeName == null)
					Utils.filterIndex = -1;
				else
					Utils.filterIndex = 0;
				if (Utils.filterIndex >= 0) {
					if (bArr != null) {
						if (bArr.size() > 0)
							photoThumb = new PhotoThumb(mContext, bArr.get(0));
					}
					ivPreview.setImageBitmap(photoThumb
							.ApplyEfffectToImg(Utils.filterIndex));
				} else {
					if (bArr != null) {
						if (bArr.size() > 0)
							ivPreview.setImageBitmap(bArr.get(0));
					}
				}

			}
		}
	};
	View.OnClickListener onclickFilterCancel = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Same closing steps as a back press while the strip is open: reset backPage, clear
			// the flag and empty the thumbnail row.
			backPage = 99;
			Theme_Filter = false;
			llBottomView.setVisibility(View.GONE);
			hsBottomView.setVisibility(View.VISIBLE);
			if (llHSView.getChildCount() > 0)
				llHSView.removeAllViews();
		}
	};

	Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Runs two seconds after encoding finishes; the progress dialog is closed before
			// leaving.
			if (pd != null && pd.isShowing())
				pd.dismiss();
			// Drops any other pending post of this runnable so it cannot fire a second time.
			handler.removeCallbacks(runnable);
			Intent in = new Intent(SlideshowMakerActivity.this,
					VideoViewActivity.class);
			in.putExtra("videourl", outputPath);
			in.putExtra("fromactivity", "vmaker");
			// NEW_TASK with CLEAR_TOP starts the player screen cleared of the activities above it,
			// and the output path and the "vmaker" marker travel as extras.
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);

			// Ends the whole process right after starting the player activity, so no state of this
			// activity survives.
			System.exit(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Keeps the display on while slides are previewed or rendered; onDestroy clears the flag.
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_create_movie);

		StartAppSDK.init(this, getString(R.string.ApplicationID), true);	
		startAppAd.loadAd();

		mContext = this;
		// These flags are static and may still hold values from an earlier instance, so every
		// panel starts closed.
		Theme_Status= false;
		Theme_Filter = false;
		Theme_Second = false;
		Theme_Music = false;
		mToolBar = (Toolbar) findViewById(R.id.toolbar);

		FindByID();
		folderPath = Environment.getExternalStorageDirectory().getPath() + "/"
				+ getResources().getString(R.string.flexible_app_folder_name);

		// Shows the first frame straight away; the full bitmap list is decoded later in onResume.
		File ffile = new File(folderPath + "/tmp/frame_00001.jpg");
		if (ffile.exists()) {
			ivPreview.setImageBitmap(BitmapFactory.decodeFile(ffile
					.getAbsolutePath()));
		}
		
		// Looked up here, after FindByID; the handlers that write to it only run after onCreate
		// returns.
		cus_txt_seconds=(TextView)findViewById(R.id.cus_txt_seconds);
		
		
		imgbtn_theme=(ImageButton)findViewById(R.id.imgbtn_theme);
		imgbtn_theme.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isPlay) {
					lastImageIndex = -1;
					animate(ivPreview, lastImageIndex, false);
					ivBtnPreview.setImageResource(R.drawable.preview_play);
					isPlay = false;
				}

				if (mPlayer != null && mPlayer.isPlaying()) {
					mPlayer.pause();
					ivBtnMusicPlay.setImageResource(R.drawable.btn_music_play);
					seekMusic.setSliceBlocked(false);
					mPlayer.seekTo(seekMusic.getLeftProgress());
					seekMusic.removeVideoStatusThumb();
				}
				
				// A second tap on the theme button hides the list; the first tap closes the other
				// panels, clears the filter strip and reloads the theme list from disk.
				if(Theme_Status)
				{
					llMusicView.setVisibility(View.GONE);
					llSlideDetail.setVisibility(View.GONE);
					recyclerView.setVisibility(View.GONE);
					Theme_Status = false;
					backPage = 99;
					if (llHSView.getChildCount() > 0)
						llHSView.removeAllViews();
				}
				else
				{
					backPage = 99;
					llSlideDetail.setVisibility(View.GONE);
					llMusicView.setVisibility(View.GONE);
					if (llHSView.getChildCount() > 0)
						llHSView.removeAllViews();
					
					// Opening the theme list clears the other three flags, keeping at most one
					// panel marked open.
					Theme_Status= true;
					Theme_Filter = false;
					Theme_Music = false;
					Theme_Second = false;

					recyclerView.setVisibility(View.VISIBLE);
					getThemeName();
				}
			}
		});

		imgbtn_filter=(ImageButton)findViewById(R.id.imgbtn_filter);
		imgbtn_filter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isPlay) {
					lastImageIndex = -1;
					animate(ivPreview, lastImageIndex, false);
					ivBtnPreview.setImageResource(R.drawable.preview_play);
					isPlay = false;
				}

				if (mPlayer != null && mPlayer.isPlaying()) {
					mPlayer.pause();
					ivBtnMusicPlay.setImageResource(R.drawable.btn_music_play);
					seekMusic.setSliceBlocked(false);
					mPlayer.seekTo(seekMusic.getLeftProgress());
					seekMusic.removeVideoStatusThumb();
				}
				
				if (Theme_Filter) {
					Theme_Filter = false;
					llMusicView.setVisibility(View.GONE);
					llSlideDetail.setVisibility(View.GONE);
					recyclerView.setVisibility(View.GONE);
					backPage = 99;
					if (llHSView.getChildCount() > 0)
						llHSView.removeAllViews();
				} else {
					// addFilterThumb below sets backPage to 1, replacing the 99 assigned just
					// above, so back first closes this strip.
					llHSView.setVisibility(View.VISIBLE);
					Theme_Status = false;
					backPage = 99;
					recyclerView.setVisibility(View.GONE);
					llSlideDetail.setVisibility(View.GONE);
					llMusicView.setVisibility(View.GONE);
					Theme_Filter = true;
					Theme_Second = false;
					Theme_Music = false;
					llBottomView.setVisibility(View.VISIBLE);
					addFilterThumb();
				}
			}
		});

		imgbtn_second=(ImageButton)findViewById(R.id.imgbtn_second);
		imgbtn_second.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (isPlay) {
					lastImageIndex = -1;
					animate(ivPreview, lastImageIndex, false);
					ivBtnPreview.setImageResource(R.drawable.preview_play);
					isPlay = false;
				}

				if (mPlayer != null && mPlayer.isPlaying()) {
					mPlayer.pause();
					ivBtnMusicPlay.setImageResource(R.drawable.btn_music_play);
					seekMusic.setSliceBlocked(false);
					mPlayer.seekTo(seekMusic.getLeftProgress());
					seekMusic.removeVideoStatusThumb();
				}
				
				
				// Toggles the slide-time panel; opening it hides the music and theme views and
				// empties the filter strip row.
				if(Theme_Second)
				{
					Theme_Second = false;
					llMusicView.setVisibility(View.GONE);
					recyclerView.setVisibility(View.GONE);
					llSlideDetail.setVisibility(View.GONE);
					backPage = 99;
					if (llHSView.getChildCount() > 0)
						llHSView.removeAllViews();
				}
				else
				{
					Theme_Second = true;
					Theme_Filter = false;
					Theme_Status = false;
					Theme_Music = false;
					
					recyclerView.setVisibility(View.GONE);
					llMusicView.setVisibility(View.GONE);
					backPage = 99;
					if (llHSView.getChildCount() > 0)
						llHSView.removeAllViews();

					llSlideDetail.setVisibility(View.VISIBLE);					
				}
				
			}
		});
		
		initImageLoader();

		// Themes are looked up under the same app folder, in its /Themes subfolder; getThemeName
		// falls back to this path when the field is empty.
		Theme_Path = Environment.getExternalStorageDirectory().getPath() + "/"
				+ getResources().getString(R.string.flexible_app_folder_name);	
		
		setupRecyclerFeed();
		
		
		seekslideincrese = (SeekBar) findViewById(R.id.seekslideincrese);
		tvSlideCountDesc_Interval = (TextView) findViewById(R.id.tvSlideCountDesc_Interval);
		tvSlideCountDesc_Interval.setText("2");
		
		// Setting SeekBar
		seekslideincrese.setMax(14);
		seekslideincrese.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// Starts at 2 to match the initial "2" in tvSlideCount and the interval label.
			int custom_value = 2;

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			// fromUser is not checked, so any progress change, including one set from code, stops
			// the preview and music and rewrites the per-slide and total durations.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Progress 0..14 maps to 1..15 seconds per slide.
				custom_value = progress+1;
				
				tvSlideCountDesc_Interval.setText(String.valueOf(custom_value));
				
				if (isPlay) {
					lastImageIndex = -1;
					animate(ivPreview, lastImageIndex, false);
					ivBtnPreview.setImageResource(R.drawable.preview_play);
					isPlay = false;
				}

				if (mPlayer != null && mPlayer.isPlaying()) {
					mPlayer.pause();
					ivBtnMusicPlay.setImageResource(R.drawable.btn_music_play);
					mPlayer.seekTo(seekMusic.getLeftProgress());
				}
				
				tvSlideCount.setText(custom_value+ "");
				
				int noofslide = 0;
				if (bArr != null)
					noofslide = bArr.size();
				
				
				
				tvSlideCount.setText("" + custom_value);
				cus_txt_seconds.setText(""+ (custom_value * noofslide));
				tvSlideDuration.setText((custom_value * noofslide) + " Seconds");
				
			}
		});
		
	}
	
	private void setupRecyclerFeed() {
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);	
		// Horizontal theme list; the extra layout space of 300 pixels makes the manager lay out
		// items beyond the visible edge, so neighbouring thumbnails are bound before they scroll
		// in.
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL, false) {
			@Override protected int getExtraLayoutSpace(RecyclerView.State state) {
				return 300;
		   }
		});
		// Hidden until the theme button opens it; the adapter is attached in getThemeName.
		recyclerView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (folderPath == null || folderPath.equals("")) {
			folderPath = Environment.getExternalStorageDirectory().getPath() + "/"
					+ getResources().getString(R.string.flexible_app_folder_name);
		}
		
		// Bitmaps load only while no render has started (pd is null) and the list is empty;
		// processVideoCreate creates pd and sets bArr to null, so a later resume does not reload
		// them.
		if (pd == null && bArr != null && bArr.size() <= 0) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					getSelectionListtoDisplay();

					int noofslide = bArr.size();
					int duration = Integer.parseInt(tvSlideCount.getText().toString());
					// The title counts the entries of the selection list, while the labels below
					// count the bitmaps decoded from tmp.
					toolbarTitle.setText(getResources().getString(R.string.flexible_create_movie_title)+" ("+Extend.Final_Selected_Image.size()+" Slides)");
					
					tvNoofSlide.setText("" + noofslide + " Slides");
					tvSlideDuration.setText((duration * noofslide) + " Seconds");
					cus_txt_seconds.setText(""+ (duration * noofslide));
				}
			});

		}
		
		
		if(Theme_Path == null) {
			Theme_Path = Environment.getExternalStorageDirectory().getPath() + "/"+ getResources().getString(R.string.flexible_app_folder_name);
		}
		
		// Runs on every resume, so theme files added while the activity was paused appear in a
		// freshly built adapter.
		getThemeName();
		if(imageLoader== null)
			initImageLoader();
        
	}

	private void getThemeName() {
		// themeNameArr and themeFilter are rebuilt from scratch on each call; themeFilter always
		// begins with "All" followed by each distinct category once.
		themeNameArr = new ArrayList<String>();
		themeFilter= new ArrayList<String>();
		themeFilter.add("All");
		themeArr = new ArrayList<ThemeListObject>();
		if (Theme_Path == null || Theme_Path.equals(""))
			Theme_Path = Environment.getExternalStorageDirectory().getPath()
					+ "/"
					+ getResources().getString(R.string.flexible_app_folder_name);
		// Only files directly inside the Themes folder are scanned, and only those named with the
		// current sufixstr plus "_thumb".
		String StorePath = Theme_Path + "/Themes";
		File mfile = new File(StorePath);
		if (mfile.exists()) {
			String tempName = "";
			String[] files = mfile.list();
			if (files.length > 0) {
				String filtername = "";
				for (String file : files) {
					tempName = new File(file).getName();
					if (!tempName.equals(".nomedia")
							&& tempName.startsWith(sufixstr + "_thumb")) {
						themeNameArr.add(tempName.replace(".png", ""));
						ThemeListObject obj = new ThemeListObject();
						// Worked example with sufixstr "n": "n_thumb_love_1.png" gives the name
						// entry "n_thumb_love_1", theme_name "love_1.png", category "love" and
						// display name "Love_1.png".
						String theme_name = tempName.replace(sufixstr
								+ "_thumb_", "");
						// The text after the prefix needs an underscore; without one indexOf
						// returns -1 and substring throws.
						filtername = theme_name.substring(0,
								theme_name.indexOf("_"));
						if (!themeFilter.contains(filtername))
							themeFilter.add(filtername);
						obj.themeName = theme_name.substring(0, 1)
								.toUpperCase() + theme_name.substring(1);
						obj.themeUrl = "file://" + StorePath + "/" + tempName;
						themeArr.add(obj);
					}
				}
			}
		}

		// Any exception while building or attaching the adapter is only printed, leaving the list
		// as it was.
		try {
			themeListAdapter = new ThemesListAdapter(mContext, themeArr,imageLoader);
			recyclerView.setAdapter(themeListAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void FindByID() {
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
		ivBtnBack.setOnClickListener(onclickBack);
		ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
		ivBtnNext.setOnClickListener(onclickNext);

		llSlideDetail = (LinearLayout) findViewById(R.id.SlideDetail);
		ivPreview = (ImageView) findViewById(R.id.ivPreview);
		ivBtnPreview = (ImageButton) findViewById(R.id.ivBtnPreview);
		ivBtnPreview.setOnClickListener(onclickPreview);
		tvNoofSlide = (TextView) findViewById(R.id.tvNoofSlide);
		tvSlideDuration = (TextView) findViewById(R.id.tvSlideDuration);

		llSlideDetail.setVisibility(View.GONE);

		ivBtnDecrement = (ImageButton) findViewById(R.id.ivBtnDecrement);
		ivBtnDecrement.setOnClickListener(onclickSlideDecrement);
		ivBtnIncrement = (ImageButton) findViewById(R.id.ivBtnIncrement);
		ivBtnIncrement.setOnClickListener(onclickSlideIncrement);
		tvSlideCount = (TextView) findViewById(R.id.tvSlideCount);
		// Default of 2 seconds per slide, matching the seek bar listener's starting value.
		tvSlideCount.setText("2");
		
		ivBtnAddMusic = (ImageButton) findViewById(R.id.ivBtnAddMusic);
		ivBtnAddMusic.setOnClickListener(onclickAddMusic);

		llMusicView = (LinearLayout) findViewById(R.id.MusicView);
		tvMusicTitle = (TextView) findViewById(R.id.tvMusicTitle);
		ivBtnMusicClear = (ImageButton) findViewById(R.id.ivBtnMusicClear);
		ivBtnMusicClear.setOnClickListener(onclickMusicClear);
		ivBtnMusicPlay = (ImageButton) findViewById(R.id.ivBtnMusicPlay);
		ivBtnMusicPlay.setOnClickListener(onclickMusicPlay);
		seekMusic = (VideoSliceSeekBar) findViewById(R.id.seekMusic);

		// The trim bar is given the screen width in pixels, which it uses for its own layout.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		seekMusic.setScreenSize(metrics.widthPixels);
		tvSeekLeft = (TextView) findViewById(R.id.tvSeekLeft);
		tvSeekRight = (TextView) findViewById(R.id.tvSeekRight);

		hsBottomView = (HorizontalScrollView) findViewById(R.id.hsBottomView);
		llBottomView = (LinearLayout) findViewById(R.id.llBottomView);
		llHSView = (LinearLayout) findViewById(R.id.llHSView);
		ivBtnCleraFilter = (ImageButton) findViewById(R.id.ivBtnCleraFilter);
		ivBtnCleraFilter.setOnClickListener(onclickFilterCancel);

	}

	@Override
	public void onClick(View view) {
		// This activity is the click listener only for the filter thumbnails, so the clicked view
		// is matched by identity against that list to find the effect index.
		for (int i = 0; i < ivThumbEffect.size(); i++) {
			if (view == ivThumbEffect.get(i)) {
				// The index is stored before the strip is rebuilt so addFilterThumb highlights the
				// new choice.
				Theme_Number = i;
				if (llHSView.getChildCount() > 0)
					llHSView.removeAllViews();
				
				addFilterThumb();
				
				if (isPlay) {
					lastImageIndex = -1;
					animate(ivPreview, lastImageIndex, false);
					ivBtnPreview.setImageResource(R.drawable.preview_play);
					isPlay = false;
				}

				if (mPlayer != null && mPlayer.isPlaying()) {
					mPlayer.pause();
					ivBtnMusicPlay.setImageResource(R.drawable.btn_music_play);
					mPlayer.seekTo(seekMusic.getLeftProgress());
				}
				
				// Both branches store i, so the effect index always equals the thumbnail position,
				// 0 to 9.
				if(i==0)
					Utils.filterIndex = 0;
				else
					Utils.filterIndex = i;
				if (Utils.filterIndex >= 0) {
					if (bArr.size() > 0) {
						photoThumb = new PhotoThumb(mContext, bArr.get(0));
						ivPreview.setImageBitmap(photoThumb
								.ApplyEfffectToImg(Utils.filterIndex));
					}
				} else {
					if (bArr.size() > 0)
						ivPreview.setImageBitmap(bArr.get(0));
				}
				
				break;
			}
		}
	}
	
	@SuppressLint("InflateParams")
	private void addFilterThumb() {
		// Builds a new click-target list each time; callers that rebuild the strip empty llHSView
		// first, because this method only adds views.
		ivThumbEffect = new ArrayList<LinearLayout>();
		backPage = 1;
		// All ten previews come from one 100x100 thumbnail of a bundled drawable, not from the
		// user's slides, so building the strip stays cheap.
		photoThumb = new PhotoThumb(getApplicationContext(),
				ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(
						getResources(), R.drawable.flower_img),
						100, 100));
		// Labels are listed in effect-index order: the thumbnail at position pos is rendered with
		// ApplyEfffectToImg(pos).
		final String[] thumbName = { "Original", "Grayscale", "Gradient",
				"Solarise", "Sepia", "Diffuse", "Exposure", "Posterise",
				"Noisy", "Rescale" };

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				TextView tvFilterThumb;
				LinearLayout llFilterThumb;
				ImageView ivFilterThumb;
				// Each thumbnail is wrapped in a layout padded 12 dp on the left to space the
				// items in the horizontal row.
				for (int i = 0; i < thumbName.length; i++) {
					final int pos = i;
					LinearLayout layout = new LinearLayout(getApplicationContext());
					layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					layout.setGravity(Gravity.CENTER);
					layout.setPadding(Utils.dpToPx(12), 0, 0, 0);
					View viewinflate = getLayoutInflater().inflate(
							R.layout.view_filter_thumb, null);
					llFilterThumb = (LinearLayout) viewinflate
							.findViewById(R.id.llThumb);
					tvFilterThumb = (TextView) viewinflate
							.findViewById(R.id.tvTitle);
					tvFilterThumb.setText("" + thumbName[pos]);
					ivFilterThumb = (ImageView) viewinflate
							.findViewById(R.id.ivThumb);
					ivFilterThumb.setImageBitmap(photoThumb
							.ApplyEfffectToImg(pos));
					lnr_bg_change =(LinearLayout)viewinflate.findViewById(R.id.lnr_bg_change);
					// Clicks are routed to the activity's onClick, which finds the effect from the
					// position in ivThumbEffect.
					llFilterThumb.setOnClickListener(SlideshowMakerActivity.this);
					ivThumbEffect.add(llFilterThumb);
					layout.addView(viewinflate);
					llHSView.addView(layout);
					
					
					// The entry matching Theme_Number gets the highlight text colour and pressed
					// frame; every other entry gets the grey text and plain frame.
					if (Theme_Number == i) {
						tvFilterThumb.setTextColor(Color.parseColor("#f96a1b"));
						lnr_bg_change.setBackgroundResource(R.drawable.filter_frame_presed);
					} else {
						tvFilterThumb.setTextColor(Color.parseColor("#808080"));
						lnr_bg_change.setBackgroundResource(R.drawable.filter_frame_unpresed);
					}
				}

			}
		});
	}

	// backPage 99 means no filter strip is open. Back then first closes the theme list or the
	// slide-time panel. Only with neither open does it clear tmp (keeping crop files), reset the
	// filter, theme and music, and finish. With the filter strip open (backPage 1), back only
	// closes the strip.
	@Override
	public void onBackPressed() {
		if (isPlay) {
			lastImageIndex = -1;
			animate(ivPreview, lastImageIndex, false);
			ivBtnPreview.setImageResource(R.drawable.preview_play);
			isPlay = false;
		}

		// Music is paused and rewound in every branch here, but only the final-exit branch clears
		// state and finishes.
		if (backPage == 99) {

			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
				ivBtnMusicPlay.setImageResource(R.drawable.btn_music_play);
				seekMusic.setSliceBlocked(false);
				mPlayer.seekTo(seekMusic.getLeftProgress());
				seekMusic.removeVideoStatusThumb();
			}
			if(Theme_Status)
			{
				recyclerView.setVisibility(View.GONE);
				Theme_Status = false;
			}
			else if(Theme_Second)
			{
				llSlideDetail.setVisibility(View.GONE);
				Theme_Second = false;
			}
			else
			{
				// Gives the ad SDK its back-press hook before the activity finishes.
				startAppAd.onBackPressed(); 
				
				// folderPath now points at tmp and stays there; processVideoCreate later resets it
				// before writing frames.
				folderPath = Environment.getExternalStorageDirectory()
						.getPath() + "/"
						+ getResources().getString(R.string.flexible_app_folder_name) + "/tmp";
				removeFrameImageNoCrop(folderPath);
	
				Utils.filterIndex = -1;
				Utils.themeName = null;
				PreferenceManager.setisMusic(false);
	
				finish();
			}
		} else {
			// With the strip open, back only pauses the music, closes the strip and hides the
			// theme list.
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
				ivBtnMusicPlay.setImageResource(R.drawable.btn_music_play);
				mPlayer.seekTo(seekMusic.getLeftProgress());
			}
			backPage = 99;
			Theme_Filter = false;
			if (llHSView.getChildCount() > 0)
				llHSView.removeAllViews();
			recyclerView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, leaving the current music, theme and filter as
		// they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_FROM_MUSIC:
				audioPath = data.getStringExtra("audiopath");	
			
				tvMusicTitle.setText("" + data.getStringExtra("audioname"));		
			
				if (mPlayer != null) {
					mPlayer = null;
				}
				// A fresh player is made for the chosen file; prepare() blocks until it is ready,
				// and any failure is only printed, leaving the player unprepared.
				mPlayer = new MediaPlayer();
				
				
				try {
					mPlayer.setDataSource(audioPath);
					mPlayer.prepare();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	
				// A state object kept across a configuration change, when present, replaces
				// videoPlayerState; otherwise the new file path is written into the existing one.
				Object lastState = getLastNonConfigurationInstance();		
				if (lastState != null) {
					videoPlayerState = (VideoPlayerState) lastState;
				} else {
					videoPlayerState.setFilename(audioPath);
				}
	
				mPlayer.setOnPreparedListener(new OnPreparedListener() {					
					@Override
					public void onPrepared(MediaPlayer mp) {
						// The trim range is reset to the whole track, 0 up to the duration in ms,
						// so a new track starts fully selected.
						seekMusic.setSeekBarChangeListener(new SeekListener());
						// first time -> init seekSong
						seekMusic.setMaxValue(mp.getDuration());
						seekMusic.setLeftProgress(0);
						seekMusic.setRightProgress(mp.getDuration());
					}
	
				
					// Dragging the left handle (selected thumb 1) moves playback to the new start;
					// both handles are saved in videoPlayerState and shown as mm:ss labels.
					class SeekListener implements
							VideoSliceSeekBar.SeekBarChangeListener {
						@Override
						public void SeekBarValueChanged(int leftThumb, int rightThumb) {
							if (seekMusic.getSelectedThumb() == 1)
								mPlayer.seekTo(seekMusic.getLeftProgress());
							seekMusic.videoPlayingProgress(seekMusic.getLeftProgress());		
	
							videoPlayerState.setStart(leftThumb);
							videoPlayerState.setStop(rightThumb);
								
							try {										
									tvSeekLeft.setText(""+formatTimeUnit(leftThumb));
									tvSeekRight.setText(""+formatTimeUnit(rightThumb));
								
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}

					}
				});
				
				// When playback ends it is rewound to the left handle, so the next play starts at
				// the trim point.
				mPlayer.setOnCompletionListener(new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer arg0) {
						mPlayer.seekTo(seekMusic.getLeftProgress());
						ivBtnMusicPlay.setImageResource(R.drawable.btn_music_play);					
					}
				});
				
				
				// After picking music only the music panel is visible; the filter row, theme list
				// and slide panel are closed and their flags cleared.
				llMusicView.setVisibility(View.VISIBLE);

				llSlideDetail.setVisibility(View.GONE);
				recyclerView.setVisibility(View.GONE);
				llHSView.setVisibility(View.GONE);
				llHSView.removeAllViews();
				// Switches ProcessVideoAsync to the branch that adds the chosen audio file.
				PreferenceManager.setisMusic(true);
				Theme_Status = false;
				Theme_Filter = false;
				Theme_Second = false;
				break;
			// Cover picks are accepted but cause no change.
			case RESULT_FROM_FRONTCOVER:
			case RESULT_FROM_BACKCOVER:
				break;

			case RESULT_FROM_THEMES:							
				// The image mode picks the file prefix letter: "n" for square, "p" for portrait,
				// "l" otherwise; this local variable hides the static sufixstr.
				String imgMode=PreferenceManager.getImageMode();
				String sufixstr="";
				if(imgMode.equals("square"))
				{
					sufixstr = "n";
				}
				else if(imgMode.equals("portrait"))
				{
					sufixstr = "p";
				}
				else {
					sufixstr = "l";
				}
				
				// Example in portrait mode: a theme URI ending "p_love.png" gives "love.png", and
				// the check below then looks for Themes/p_thumb_love.png. Utils.themeName must be
				// set, or replace throws.
				String themename = new File(Utils.themeName.replace("file://", ""))
								.getName().replace(sufixstr + "_", "");
								
				if (folderPath == null) {
					folderPath = Environment.getExternalStorageDirectory()
							.getPath()
							+ "/"
							+ getResources().getString(
									R.string.flexible_app_folder_name);
				}
				// Only when the matching thumbnail exists is the filter raised to at least 0 and
				// the first slide redrawn with it.
				if (new File(folderPath + "/Themes/"+ sufixstr + "_thumb_" + themename).exists()) {
					if (Utils.filterIndex >= 0) {
						if (bArr != null) {
							if (bArr.size() > 0)
								photoThumb = new PhotoThumb(mContext, bArr.get(0));
						}
						ivPreview.setImageBitmap(photoThumb.ApplyEfffectToImg(Utils.filterIndex));
					} else {
						Utils.filterIndex = 0;
						if (bArr != null) {
							if (bArr.size() > 0)
								photoThumb = new PhotoThumb(mContext, bArr.get(0));
						}
						ivPreview.setImageBitmap(photoThumb.ApplyEfffectToImg(Utils.filterIndex));
					}				
				}
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		 // The keep-screen-on flag set in onCreate is dropped here.
		 getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		if(imageLoader!=null)
		{
			// Both caches are emptied, so theme thumbnails are decoded again the next time the
			// list is opened.
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		}
	}

	// Static, so the chosen audio path and theme folder persist across instances; audioPath is fed
	// straight to the encoder's audio input.
	private static String audioPath = null, Theme_Path = null;
	// Prefix letter used by getThemeName to select thumbnails; callEditIntent sets it back to "n".
	static String sufixstr = "n";

	// Preview bitmaps in frame-name order, excluding frame_00000.jpg; processVideoCreate empties
	// it and sets it to null once rendering starts.
	ArrayList<Bitmap> bArr = new ArrayList<Bitmap>();

	// Index of the slide whose display time last finished; -1 means the preview is stopped or has
	// not shown any slide yet.
	int lastImageIndex = -1;

	// Decodes every tmp frame in two passes: the first reads only the size, the second decodes
	// with a sample size fitted to the screen. Any exception leaves whatever frames were decoded
	// so far.
	private void getSelectionListtoDisplay() {

		try {

			int screenheight = Utils.getScreenHeight();
			int screenwidth = Utils.getScreenWidth();

			String tmppath = Environment.getExternalStorageDirectory()
					.getPath()
					+ "/"
					+ getResources().getString(R.string.flexible_app_folder_name)
					+ "/tmp";
			BitmapFactory.Options options;
			if (bArr != null) {
				if (bArr.size() > 0)
					bArr.clear();
			}
			File appimages = new File(tmppath);
			if (appimages.exists()) {
				File[] files = appimages.listFiles(new MyFileNameFilter());
				if (files != null) {
					Arrays.sort(files);
					int fileslength = files.length;
					if (fileslength > 0) {
						for (int i = 0; i < fileslength; i++) {
							// frame_00000.jpg is left out of the preview; only frames numbered
							// from 1 become slides.
							if (!files[i].getName().equals("frame_00000.jpg")) {
								options = new BitmapFactory.Options();
								// With inJustDecodeBounds the decode returns no bitmap and only
								// fills outWidth and outHeight for calculateInSampleSize.
								options.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(
										files[i].getAbsolutePath(), options);
								options.inSampleSize = calculateInSampleSize(
										options, screenwidth, screenheight);
								options.inJustDecodeBounds = false;
								bArr.add(BitmapFactory.decodeFile(
										files[i].getAbsolutePath(), options));
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	// Shows one slide for the per-slide time, then calls itself for the next one from the
	// animation's end callback, so the whole preview is a chain of single-slide animations rather
	// than one timer.
	private void animate(final ImageView imageView, final int imageIndex,
			final boolean forever) {

		// The per-slide time in ms comes from the text, for example "3" gives 3000.
		int timeBetween = (int) (Float.parseFloat(tvSlideCount.getText()
				.toString()) * 1000f);

		imageView.setVisibility(View.INVISIBLE);

		imageView.setScaleType(ScaleType.FIT_XY);
		ivPreview.setScaleType(ScaleType.FIT_XY);
		// A new index shows that slide; when imageIndex equals lastImageIndex (the stop call with
		// -1) the slide after it is shown, which is slide 0.
		if (lastImageIndex != imageIndex) {
			if (bArr.size() > 0) {
				if (Utils.filterIndex == -1)
					imageView.setImageBitmap(bArr.get(imageIndex));
				else {
					photoThumb = new PhotoThumb(getApplicationContext(), bArr.get(imageIndex));
					imageView.setImageBitmap(photoThumb.ApplyEfffectToImg(Utils.filterIndex));
				}
			}
		} else if (bArr.size() > 0) {
			if (Utils.filterIndex == -1)
				imageView.setImageBitmap(bArr.get(imageIndex + 1));
			else {
				photoThumb = new PhotoThumb(getApplicationContext(), bArr.get(imageIndex + 1));
				imageView.setImageBitmap(photoThumb.ApplyEfffectToImg(Utils.filterIndex));
			}
		}

		// A zero-length fade-in makes the image visible at once.
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(0);

		// The fade-out waits timeBetween ms and then takes 1 ms, so the slide stays fully visible
		// for the set seconds and its end triggers the next step.
		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setStartOffset(timeBetween);
		fadeOut.setDuration(1);

		final AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeIn);
		animation.addAnimation(fadeOut);
		// The repeat count is set on the AnimationSet, and the end callback drives the next slide.
		animation.setRepeatCount(1);
		imageView.setAnimation(animation);

		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Equal indices mean a stop request: slide lastImageIndex + 1 is shown and the
				// chain is not continued.
				if (lastImageIndex == imageIndex) {
					ivPreview.setVisibility(View.VISIBLE);
					if (bArr != null) {
						if (bArr.size() > 0) {
							if (Utils.filterIndex == -1)
								ivPreview.setImageBitmap(bArr.get(lastImageIndex + 1));
							else {
								photoThumb = new PhotoThumb(getApplicationContext(), bArr.get(lastImageIndex + 1));
								ivPreview.setImageBitmap(photoThumb
										.ApplyEfffectToImg(Utils.filterIndex));
							}
						}
					}
				} else {
					// Trace with 3 slides: animate(0) ends and 2 > 0, so lastImageIndex becomes 0
					// and animate(1) runs; then 2 > 1 leads to animate(2); then 2 > 2 fails and
					// the preview resets to slide 0.
					if(bArr != null && bArr.size()-1 > imageIndex)
					{
						lastImageIndex = imageIndex;
						animate(imageView, imageIndex + 1, forever);
					}
					else
					{
						// After the last slide the music is paused and rewound, the play button is
						// reset and the first slide is shown again, with the current filter
						// applied.
						if (forever)
							animate(imageView, 0, forever);						
						if(mPlayer != null && mPlayer.isPlaying())
						{
							mPlayer.pause();
							ivBtnMusicPlay.setImageResource(R.drawable.btn_music_play);						
							mPlayer.seekTo(seekMusic.getLeftProgress());
						}
						lastImageIndex = -1;
						isPlay = false;
						ivBtnPreview.setImageResource(R.drawable.preview_play);
						ivPreview.setVisibility(View.VISIBLE);
						
						if (bArr != null) {
							if (bArr.size() > 0) {
								if (Utils.filterIndex == -1)
									ivPreview.setImageBitmap(bArr.get(0));
								else {
									photoThumb = new PhotoThumb(getApplicationContext(), bArr.get(0));
									ivPreview.setImageBitmap(photoThumb
											.ApplyEfffectToImg(Utils.filterIndex));
								}
							}
						}
						ivPreview.setVisibility(View.VISIBLE);
					}					
				}
			}
		});
	}

	// Example: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as "02:05"; minutes are
	// not wrapped at 60.
	private String formatTimeUnit(long millis) throws ParseException {
		return String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(millis)));
	}

	// Matches names starting with "frame_00" in any case, so frame_00001.jpg to frame_00999.jpg
	// match and frame_01000.jpg does not.
	public static class MyFileNameFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			return name.toLowerCase().startsWith("frame_00");
		}
	}

	// Builds a command-line style argument list and passes it to the native encoder on a
	// background thread; the list's first entry takes the program-name slot.
	class ProcessVideoAsync extends AsyncTask<Void, Void, Boolean> {
		String args[] = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (PreferenceManager.getisMusic()) {
				
				// Compares the music left after the left trim handle, in ms, with the total slide
				// time. For example, "20 Seconds" becomes 20000 ms. If that music is shorter,
				// -shortest is left out and the slides run their full length. Otherwise -shortest
				// ends the output with the shorter stream.
				if (mDuration - seekMusic.getLeftProgress() < (Integer.parseInt(tvSlideDuration.getText().toString().replace(" Seconds", "")) * 1000)) {										
					// "-r 1/userSec" feeds one image per slide duration, for example "1/3" for 3
					// seconds; -ss before the audio input starts the music at the left handle in
					// whole seconds, for example 12500 ms gives 12.
					args = new String[] { "ve","-y", "-r", "1/" + (userSec), "-i",folderPath + "/frame_%5d.jpg", "-ss",""+(seekMusic.getLeftProgress()/1000), "-i", audioPath,"-map", "0:0", "-map", "1:0","-vcodec", "libx264", "-acodec", "aac","-r", "2", "-pix_fmt","yuv420p", "-strict", "experimental","-preset","ultrafast" , outputPath };
					createvideo(args);					
				} else {										
					args = new String[] { "ve","-y", "-r", "1/" + (userSec), "-i",folderPath + "/frame_%5d.jpg", "-ss",""+(seekMusic.getLeftProgress()/1000), "-i", audioPath, "-map", "0:0", "-map", "1:0","-vcodec", "libx264", "-acodec", "aac","-r", "2", "-pix_fmt","yuv420p", "-strict", "experimental","-shortest","-preset","ultrafast", outputPath };
					createvideo(args);
				}
			} else {
				// Without music only the image sequence is encoded.
				args = new String[] { "ve","-y", "-r", "1/" + (userSec), "-i",folderPath + "/frame_%5d.jpg","-vcodec", "libx264", "-r", "2", "-pix_fmt", "yuv420p","-preset","ultrafast", outputPath };
				createvideo(args);
			}			
			// The native result is not read, so onPostExecute runs whether or not encoding worked.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Deletes the frames in the folder just encoded, which is tmp on the unfiltered path
			// and the app folder on the filtered path.
			removeFrameImage(folderPath);
			PreferenceManager.setCounter(0);
			// Registers the new file as video/mp4 with the media scanner so other apps can find
			// it.
			MediaScannerConnection.scanFile(SlideshowMakerActivity.this, new String[] { outputPath }, new String[] { "video/mp4" }, null);
			
			// The two-second delay is before the runnable opens the player and exits the process.
			handler.postDelayed(runnable, 2000);

		}
	}

	// Deletes every .jpg and .png directly inside path; subfolders are not visited, and a missing
	// path does nothing.
	private void removeFrameImage(String path) {

		File appimages = new File(path);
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
	
	// Same as removeFrameImage but keeps files whose names start with "crop".
	private void removeFrameImageNoCrop(String path) {

		File appimages = new File(path);
		if (appimages.exists()) {
			File[] files = appimages.listFiles();
			if (files != null) {
				for (File f : files) {					
					if ((f.getName().endsWith(".jpg")
							|| f.getName().endsWith(".png")) && !f.getName().startsWith("crop")) {
						f.delete();
					}
				}
			}
		}

	}

	// Holds the file name and the trim start and stop in ms that SeekListener records.
	private VideoPlayerState videoPlayerState = new VideoPlayerState();

	// Snapshot of the per-slide seconds taken in processVideoCreate, so later label changes do not
	// affect the encoder arguments.
	String userSec = "";

	// Polls the player on the main thread to move the trim bar's progress thumb and to stop
	// playback at the right handle.
	@SuppressLint("HandlerLeak")
	private class StateObserver extends Handler {

		private Runnable observerWork = new ObserverWork();
		private boolean alreadyStarted = false;


		/**
		 * alreadyStarted blocks a second polling loop while a message is pending; handleMessage
		 * clears it before it may post again.
		 */
		private void startVideoProgressObserving() {
			if (!alreadyStarted) {
				alreadyStarted = true;
				sendEmptyMessage(0);
			}
		}

		/**
		 * Example: with the right handle at 30000 ms, a position of 30020 ms fails the check, so
		 * music pauses and the status thumb is removed; otherwise the poll repeats after 50 ms.
		 */
		@Override
		public void handleMessage(Message msg) {
			alreadyStarted = false;
			if (mPlayer != null) {
				seekMusic.videoPlayingProgress(mPlayer
						.getCurrentPosition());
				if (mPlayer.isPlaying() && mPlayer.getCurrentPosition() < seekMusic
						.getRightProgress()) {
					postDelayed(observerWork, 50);
				} else {
					if (mPlayer.isPlaying())
						mPlayer.pause();

					seekMusic.setSliceBlocked(false);
					seekMusic.removeVideoStatusThumb();
				}
			}
		}

		/**
		 * Restarts the poll through startVideoProgressObserving so the same guard applies on every
		 * cycle.
		 */
		class ObserverWork implements Runnable {
			@Override
			public void run() {
				startVideoProgressObserving();
			}
		}
	}

	// Created during field initialization, so its Handler is bound to the looper of the thread
	// that builds the activity.
	private StateObserver videoStateObserver = new StateObserver();

	// Collects the tmp frame paths with the same filter and sort as the preview, excluding
	// frame_00000.jpg.
	private void getFileList() {

		fileList = new ArrayList<String>();

		File appimages = new File(Environment.getExternalStorageDirectory()
				.getPath()
				+ "/"
				+ getResources().getString(R.string.flexible_app_folder_name)
				+ "/tmp");
		if (appimages.exists()) {
			File[] files = appimages.listFiles(new MyFileNameFilter());
			if (files != null) {
				// Directory order is unspecified; the frames go in name order.
				Arrays.sort(files);
				int fileslength = files.length;
				if (fileslength > 0) {
					for (int i = 0; i < fileslength; i++) {
						if (!files[i].getName().equals("frame_00000.jpg"))
							fileList.add(files[i].getAbsolutePath());
					}
				}
			}
		}
	}

	// Writes a copy of frame_00001.jpg as frame_00000.jpg at JPEG quality 70 in folderPath. After
	// the filtered frames are written, that is the app folder. Then it deletes the tmp frames and
	// starts encoding.
	class SaveExtraBitmap extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				File file = null;
				try {
					// file stays null if the folder does not exist, and the FileOutputStream
					// constructor then throws; every failure is only printed and the result is
					// still true.
					File f = new File(folderPath);
					if (f.exists())
						file = new File(f, "frame_"
								+ String.format(Locale.US, "%05d", 0) + ".jpg");
					FileOutputStream fos;
					try {
						fos = new FileOutputStream(file);
						try {
							Bitmap bitmap = BitmapFactory
									.decodeFile(folderPath + "/frame_00001.jpg");
							bitmap.compress(CompressFormat.JPEG,
									70, fos);
							fos.flush();
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			} catch (Exception ex) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The source frames in tmp are deleted before encoding, which reads the re-rendered
			// frames from folderPath.
			removeFrameImage(folderPath + "/tmp");
			new ProcessVideoAsync().execute();

		}
	}

	// Re-renders one source frame with the chosen effect and writes it to the app folder, then
	// calls callFurtherLoop. The two methods recurse once per frame on the calling thread.
	private void prepareImage() {
		photoThumb = new PhotoThumb(mContext,
				BitmapFactory.decodeFile(fileList.get(processCnt)));
		Bitmap bitmap = photoThumb.ApplyEfffectToImg(Utils.filterIndex);
		// A null effect result skips the frame without using a number, so output frames stay
		// numbered in an unbroken series.
		if (bitmap == null)
			callFurtherLoop();
		else {
			folderPath = Environment.getExternalStorageDirectory().getPath()
					+ "/"
					+ getResources().getString(R.string.flexible_app_folder_name);
			File f = new File(folderPath);
			if (!f.exists())
				f.mkdirs();
			// Example: the first written frame is frame_00001.jpg; frameCounter then becomes 2.
			File file = new File(f, "frame_"
					+ String.format(Locale.US, "%05d", frameCounter++) + ".jpg");
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(file);
				try {
					bitmap.compress(CompressFormat.JPEG, 70,
							fos);
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			callFurtherLoop();
		}
	}

	// Advances to the next source frame; after the last one the extra first frame is written and
	// encoding starts.
	private void callFurtherLoop() {
		processCnt++;
		if (processCnt < length) {
			prepareImage();
		} else {
			new SaveExtraBitmap().execute();
		}
	}

	// Deletes every tmp file whose name starts with the given prefix.
	private void deleteCoverImage(String name) {
		File file = new File(Environment.getExternalStorageDirectory()
				.getPath()
				+ "/"
				+ getResources().getString(R.string.flexible_app_folder_name)
				+ "/tmp");
		if (file.exists()) {
			File files[] = file.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.getName().startsWith(name)) {
						f.delete();
					}
				}
			}
		}
	}

	// Picks a power-of-two downscale factor so decoded frames are about the screen size, taking
	// the raw size from options filled by a bounds-only decode.
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Starts at 2, so even images no larger than the screen are decoded at half size. Example:
		// 16000x12000 with a 1080x1920 target: halves 8000 and 6000 divided by 2 are 4000 and
		// 3000, both larger, so it becomes 4; 6000 / 4 = 1500 is not above 1920, so 4 is returned.
		int inSampleSize = 2;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Double inSampleSize while both halved dimensions still exceed the requested size.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
	// Implemented in the native library loaded by the static block; it takes the whole argument
	// list as one varargs array.
	public static native int createvideo(String... args);
	// Sets the output path, resets the frame counters and picks a render route: with no filter and
	// no theme, the tmp frames are encoded as they are. Otherwise every frame is re-rendered
	// through the effect first.
	private void processVideoCreate(Editable storyname) {
		pd = new ProgressDialog(mContext,R.style.AppDialogTheme);
		pd.setMessage("Creating your Slideshow ... ");
		pd.setCancelable(false);
		pd.show();
		
		// The duration is read before release for the length check in ProcessVideoAsync, and the
		// player is freed so the encoder can read the audio file.
		if(mPlayer != null)
		{
			mDuration = mPlayer.getDuration();
			mPlayer.release();		
			mPlayer = null;
		}
		
		// The output folder follows the image mode and is created if missing. Example: name "Trip"
		// in portrait mode gives <app folder>/Portrait/Trip.mp4.
		if (PreferenceManager.getImageMode().equals("square")) {
			outputPath = folderPath + "/Square";
			File file = new File(outputPath);
			if (!file.exists())
			{
				file.mkdirs();
			}
			outputPath = file.getAbsolutePath() + "/"+ storyname + ".mp4";
		} else if (PreferenceManager.getImageMode().equals("portrait")) {
			outputPath = folderPath + "/Portrait";
			File file = new File(outputPath);
			if (!file.exists())
			{
				file.mkdirs();
			}
			outputPath = file.getAbsolutePath() + "/"+ storyname + ".mp4";
		} else {
			outputPath = folderPath + "/Landscape";
			File file = new File(outputPath);
			if (!file.exists())
			{
				file.mkdirs();
			}
			outputPath = file.getAbsolutePath() + "/" + storyname + ".mp4";
		}

		// Counters are reset so a second render numbers its frames from 1 again.
		length = 0;
		processCnt = 0;
		frameCounter = 1;
		if (bArr != null) {
			if (bArr.size() > 0) {
				// The preview bitmaps are released before rendering; with bArr null, onResume no
				// longer reloads them.
				userSec = tvSlideCount.getText() + "";		
				bArr.clear();
				bArr = null;
			} else {
				getFileList();
				length = fileList.size();
				userSec = tvSlideCount.getText() + "";
			}
		} else {
			getFileList();
			length = fileList.size();
			userSec = tvSlideCount.getText() + "";
		}

		
		// No filter and no theme means encoding straight from tmp, so folderPath is pointed there
		// for ProcessVideoAsync.
		if (Utils.filterIndex < 0 && Utils.themeName == null) {
			folderPath = Environment.getExternalStorageDirectory().getPath()
					+ "/"
					+ getResources().getString(R.string.flexible_app_folder_name)
					+ "/tmp";
			new ProcessVideoAsync().execute();
		} else {
			// A theme with no filter is rendered with effect 0, so the frames still pass through
			// PhotoThumb.
			if (Utils.filterIndex == -1) {
				Utils.filterIndex = 0;
			}
			getFileList();
			length = fileList.size();
			// With no frames found, neither prepareImage nor encoding is started.
			if (length > 0) {
				prepareImage();
			}
		}
	}

	// Asks for the video name and starts rendering on Save. If tmp has no frame_00001.jpg, it runs
	// the back-press handling instead and shows no dialog.
	private void openStoryNameDialog() {
		final Dialog dialog = new Dialog(mContext,R.style.AppDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setContentView(R.layout.dialog_story_caption);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	      Window window = dialog.getWindow();
	      lp.copyFrom(window.getAttributes());
	      // On screens at least 720 px wide the dialog is 320 dp wide; on narrower ones it fills
	      // the width with a horizontal margin of 8 dp expressed as a fraction of the screen
	      // width.
	      if (Utils.getScreenWidth() >= 720) {
	         lp.width = Utils.dpToPx(320);
	      } else {
	       lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	       lp.horizontalMargin = (float) Utils.dpToPx(8) / Utils.getScreenWidth();
	      }
	      lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	      window.setAttributes(lp);
		
		final EditText edName = (EditText) dialog.findViewById(R.id.edStoryName);
		long timeInMillis = System.currentTimeMillis();
		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(timeInMillis);
		// The default name is " VideoMaker " plus month, day, year, hour, minute and second,
		// including the leading space, and is preselected so typing replaces it.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"MMM dd yyyy HH mm ss");
		edName.setText(" VideoMaker "
				+ dateFormat.format(cal1.getTime()));
		edName.selectAll();

		edName.requestFocus();
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		String filefolder = Environment.getExternalStorageDirectory().getPath()
				+ "/"
				+ getResources().getString(
						R.string.flexible_app_folder_name)
				+ "/tmp";
		
		ImageView ivStory = (ImageView) dialog.findViewById(R.id.ivStoryThumb);
		try {
			
			File file = new File(filefolder, "frame_"
					+ String.format(Locale.US, "%05d", (1)) + ".jpg");
			// When the first frame is missing, onBackPressed runs and no dialog is shown.
			if (!file.exists()) {
				onBackPressed();
				return;
			}
			
			ivStory.setImageBitmap(BitmapFactory.decodeFile(filefolder + "/frame_"
					+ String.format(Locale.US, "%05d", (1)) + ".jpg"));
		} catch (Exception e) {
		}
		// Cancel only closes the dialog; nothing is rendered.
		TextView tvSave = (TextView) dialog.findViewById(R.id.tvSave);
		TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isContinue = true;
				Editable storyname = edName.getText();
				// Rejects an empty name and a name whose MP4 already exists in the folder for the
				// current image mode, keeping the dialog open.
				if (storyname.toString().equals("")) {
					Toast.makeText(mContext, "Please Enter Video Name.",
							Toast.LENGTH_SHORT).show();
					edName.setFocusable(true);
					edName.setSelected(true);
					isContinue = false;
				} else {
					File file;
					if (PreferenceManager.getImageMode().equals("square")) {
						file = new File(folderPath + "/Square");
					} else if (PreferenceManager.getImageMode().equals(
							"portrait")) {
						file = new File(folderPath + "/Portrait");
					} else {
						file = new File(folderPath + "/Landscape");
					}
					if (new File(file, storyname + ".mp4")
							.exists()) {
						Toast.makeText(mContext, "Story Name Already Exist.",
								Toast.LENGTH_SHORT).show();
						edName.setFocusable(true);
						edName.setSelected(true);
						isContinue = false;
					}
				}
				if (isContinue) {
					dialog.dismiss();

					// The keyboard is hidden before the blocking render work starts.
					dialog.getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

					processVideoCreate(storyname);

				}
			}
		});
		dialog.show();
	}

	// Applies a theme given as a URI: it stops preview and music, stores the theme and redraws the
	// first slide with at least effect 0 when the matching thumbnail file exists.
	public void callEditIntent(String theme) {
		if (isPlay) {
			lastImageIndex = -1;
			animate(ivPreview, lastImageIndex, false);
			ivBtnPreview.setImageResource(R.drawable.preview_play);
			isPlay = false;
		}

		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			ivBtnMusicPlay.setImageResource(R.drawable.btn_music_play);
			seekMusic.setSliceBlocked(false);
			mPlayer.seekTo(seekMusic.getLeftProgress());
			seekMusic.removeVideoStatusThumb();
		}
		
		Utils.themeName = theme;
		// The prefix is fixed to "n" here whatever the image mode, and it also changes the static
		// value getThemeName uses.
		sufixstr = "n";
		String themename = new File(Utils.themeName.replace("file://", ""))
						.getName().replace(sufixstr + "_", "");
						
		if (folderPath == null) {
			folderPath = Environment.getExternalStorageDirectory()
					.getPath()
					+ "/"
					+ getResources().getString(
							R.string.flexible_app_folder_name);
		}
		// Example: a theme URI ending "n_love.png" gives "love.png", so Themes/n_thumb_love.png
		// must exist for the preview to change.
		if (new File(folderPath + "/Themes/"+ sufixstr + "_thumb_" + themename).exists()) {
			if (Utils.filterIndex >= 0) {
				if (bArr != null) {
					if (bArr.size() > 0)
						photoThumb = new PhotoThumb(mContext, bArr.get(0));
				}
				ivPreview.setImageBitmap(photoThumb.ApplyEfffectToImg(Utils.filterIndex));
			} else {
				Utils.filterIndex = 0;
				if (bArr != null) {
					if (bArr.size() > 0)
						photoThumb = new PhotoThumb(mContext, bArr.get(0));
				}
				ivPreview.setImageBitmap(photoThumb.ApplyEfffectToImg(Utils.filterIndex));
			}				
		}
	}

	// Formats milliseconds as hours:minutes:seconds, with minutes taken modulo 60 and seconds
	// always shown with two digits.
	public static String getTimeForTrackFormat(int timeInMills,
			boolean display2DigitsInMinsSection) {
		int hour = timeInMills / (1000 * 60 * 60);
		int minutes = timeInMills / (1000 * 60);
		int seconds = ((timeInMills - minutes * 60 * 1000) / 1000);

		// Example with two-digit mode: 125000 ms gives hour 0, minutes 2 and seconds 5, so the
		// result is "00:02:05".
		return (((display2DigitsInMinsSection && hour < 10) ? "0" : "")
				+ hour + ":"
				+ ((display2DigitsInMinsSection && minutes < 10) ? "0" : "")
				+ (minutes % 60) + ":") + (seconds < 10 ? "0" + seconds : seconds);
	}
	// Builds the shared loader configuration with a weak-reference memory cache, memory and disk
	// caching, RGB_565 bitmaps (2 bytes per pixel) and a 400 ms fade-in.
	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(
						new DisplayImageOptions.Builder()
								.cacheInMemory(true)
								.cacheOnDisk(true)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.displayer(new FadeInBitmapDisplayer(400))
								.build()).build();

		// Initialize ImageLoader with created configuration.
		imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, so the same instance is passed to the theme
		// adapter.
		imageLoader.init(config);
	}
}
