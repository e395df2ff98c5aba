/*
 * Loads one photo named by the "imguri" extra, lets the user apply one editing tool at a time to
 * it, and writes the result as a JPEG to the path in the "output" extra. Tapping a tool thumb
 * stores that tool's code in backPage, hides the tool strip and shows the tool's panel. Most tools
 * copy the working bitmap into the shared Utils.tempbitmap and update that copy as the user works.
 * The next button with a tool open sets isapply and calls performActivityChange, which moves the
 * tool's result into bitmap; back takes the same path without isapply and shows bitmap again. Only
 * when backPage is 99, meaning no tool is open, does the next button save bitmap and finish with
 * RESULT_OK and the file URI in the "muri" extra.
 */
package com.ralvonia.smartess.video.maker.image.editor.pakage;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.drawtext.PhotoThumb;
import com.ralvonia.smartess.video.maker.image.editor.adapter.fontlistAdapter;
import com.ralvonia.smartess.video.maker.image.editor.utils.Utils;
import com.ralvonia.smartess.video.maker.utils.BitmapCompression;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

/**
 * The activity is itself the click listener for the four rotate and flip buttons, the seek bar
 * listener for sbContrast and the touch listener for flmat. Its onClick also matches tapped views
 * against the lists handed to HsBoundRuntime (ivThumb, llArr, llStroke, llColor).
 */
@SuppressLint("NewApi")
public class ImageEditorActivity extends ActionBarActivity implements
		OnClickListener, OnSeekBarChangeListener, OnTouchListener {

	/** The main layout of our whole screen Activity. */
	static FrameLayout flImgEditor;
	/** Best Quality Image Holder */
	Bitmap bitmap;
	// Toolbar
	Toolbar mToolBar;
	// TextViews
	TextView tvHeader;
	// ImageButton
	ImageButton ivBtnBack, ivBtnNext;
	// ImageView
	ImageView ivImgPhoto;
	/**
	 * The strip of tool thumbs, shown while no tool is open. Every tool hides it when it opens,
	 * and every case of performActivityChange except 99 shows it again.
	 */
	LinearLayout hsThumbList;
	/**
	 * The strip of effect previews. It is visible only while the Effect tool (backPage 0) is open.
	 */
	LinearLayout hsThumbResult;
	// LinearLayout
	LinearLayout  llThumbResult;

	// CropView
	CropImageView croppedView;

	/**
	 * The rotation preview. ivExtraSupport inside flExtraSupport shows the bitmap and carries the
	 * rotate animations while ivImgPhoto is hidden.
	 */
	ImageView ivExtraSupport;
	FrameLayout flExtraSupport;
	/**
	 * The flip preview. The scale animations run on flExtraSupport1, and its image is set from
	 * Utils.tempbitmap when a flip sequence starts.
	 */
	ImageView ivExtraSupport1;
	FrameLayout flExtraSupport1;

	/**
	 * These are the tool panels. llDrawView holds the DrawingView or DrawText overlay of the Draw
	 * and Text tools.
	 */
	LinearLayout llThumb, llContrast, llCrop, llRotate, llDraw, llDrawStroke,
			llDrawColor, llCropAspectRatio, llDrawView;

	/**
	 * The overlay that shows either the text entry row (rlForText) or the font list (llForFont).
	 */
	FrameLayout flTextWork;

	/**
	 * Screen width, and screen height less 148dp, set in prepareImageLoad as the size the photo is
	 * loaded to fit inside.
	 */
	int width;
	int height;
	ImageView btnLeftRotate, btnRightRotate, btnHorizantalFlip, btnVerticalFlip;
	/**
	 * The focus shape buttons. The one chosen shows its "press" drawable, and
	 * performActivityChange restores both drawables when Focus closes.
	 */
	ImageView btnBlurRect, btnBlurCir;

	/**
	 * One seek bar serves brightness, contrast and saturation. Saturation raises its max to 512,
	 * and closing that tool (case 5) sets the max back to 100.
	 */
	SeekBar sbContrast;
	/**
	 * A new instance is made each time brightness, contrast or saturation opens.
	 * setLightenonSeekBar reads it from the background task.
	 */
	LightenEffect lightenEffect;
	// Canvas
	DrawingView drawView;

	/**
	 * Created when Orientation opens. The flips go through this instance, while the rotations call
	 * the static RotationAdjust.RotateBitmap.
	 */
	RotationAdjust rotationAdjust;

	EditText edText;
	ImageButton btnAddText, btnEditText, btnDeleteText, btnFontText, btnColorText;

	/**
	 * Apply and cancel for text entry. They are visible only while the add or edit entry row is
	 * open.
	 */
	ImageButton ivBtnTxtApply, ivBtnTxtCancel;

	/**
	 * llText is the text tool bar, rlForText the entry row and llForFont the font list. Only one
	 * of the last two is shown at a time.
	 */
	LinearLayout rlForText, llForFont,llText;

	ListView lvFont;
	/**
	 * The text overlay. A new one replaces the old each time the Text tool opens.
	 */
	DrawText pictureView;

	/**
	 * Set by the next button just before performActivityChange, so that call keeps the tool's
	 * result instead of reverting. performActivityChange clears it again.
	 */
	boolean isapply = false;
	boolean isImageEffetable = false;

	Matrix matrix = new Matrix();

	/**
	 * p_starting is the angle in degrees the rotation preview rests at, and p_current is always
	 * p_starting + 90. pX1/pX2 and pY1/pY2 are the from/to scale factors of the flip animations,
	 * each pair always +1 and -1 in some order. xTemp and temp hold values only while a pair is
	 * swapped.
	 */
	float p_starting, p_current, pY1 = 1f, pY2 = -1f, pX1 = 1f, pX2 = -1f,
			xTemp;
	float temp;

	Animation r_l;

	/**
	 * isFlip is true while the flip preview is the one showing. It tells rotate to switch back to
	 * the rotation preview and flip to keep its current scale state.
	 */
	boolean isFlip = false;
	boolean flag = false;
	/**
	 * isRotate is true from opening Orientation until it closes, so performActivityChange knows to
	 * hide and reset both preview frames.
	 */
	boolean isRotate = false;
	/**
	 * isFirst is true only right after Orientation opens. A flip then restarts its preview from
	 * the current image even if isFlip were left set.
	 */
	boolean isFirst = false;

	private Vibrator vib;
	/**
	 * Vibrator pattern values alternate off and on times in milliseconds: no delay, 4 ms on, no
	 * gap, 4 ms on. With repeat -1 it plays once for each seek bar change.
	 */
	private long[] pattern = { 0, 4, 0, 4 };

	/**
	 * The code of the open tool, taken from Utils.thumbposition: 0 effect, 1 crop, 2 orientation,
	 * 3 brightness, 4 contrast, 5 saturation, 8 draw, 10 text, 13 focus. The value 99 means no
	 * tool is open. Back, next and the seek bar handlers all branch on it.
	 */
	int backPage = 99;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.lay_image_editor);

		// imageLoader is an instance field, so it is null in each new activity. It must be set
		// before prepareImageLoad uses it.
		if (imageLoader == null) {
			initImageLoader();
		}
		Intent intent=getIntent();
		_imgUri = intent.getStringExtra("imguri");
		 _outputpath=intent.getStringExtra("output");

		mToolBar = (Toolbar) findViewById(R.id.toolbar);
		tvHeader = (TextView) findViewById(R.id.tvHeader);

		// Views must be bound before prepareImageLoad, because its completion callback writes to
		// ivImgPhoto and fills llThumb.
		findById();

		tvHeader.setText("Edit Photo");

		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		prepareImageLoad();
	}

	/**
	 * Binds every view and attaches its listener. It needs setContentView done first, since all
	 * lookups go through that layout.
	 */
	private void findById() {

		ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
		ivBtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
		// The next button either saves and finishes or applies the open tool, depending on
		// backPage.
		ivBtnNext.setOnClickListener(onclickSave);


		ivImgPhoto = (ImageView) findViewById(R.id.ivImgPhoto);

		// Main Layout
		flImgEditor = (FrameLayout) findViewById(R.id.flIImgEditor);
		ivExtraSupport = (ImageView) findViewById(R.id.ivExtraSupport);
		flExtraSupport = (FrameLayout) findViewById(R.id.flExtraSupport);
		ivExtraSupport1 = (ImageView) findViewById(R.id.ivExtraSupport1);
		flExtraSupport1 = (FrameLayout) findViewById(R.id.flExtraSupport1);

		hsThumbList = (LinearLayout) findViewById(R.id.hsThumbImage);
		llThumb = (LinearLayout) findViewById(R.id.llhorizonList);

		hsThumbResult = (LinearLayout) findViewById(R.id.hsThumbResult);
		llThumbResult = (LinearLayout) findViewById(R.id.llhorizonresut);

		llRotate = (LinearLayout) findViewById(R.id.llRotate);
		btnLeftRotate = (ImageView) findViewById(R.id.btnRotateLeft);
		btnRightRotate = (ImageView) findViewById(R.id.btnRotateRight);
		btnHorizantalFlip = (ImageView) findViewById(R.id.btnFlipHorizantal);
		btnVerticalFlip = (ImageView) findViewById(R.id.btnFlipVertical);
		btnLeftRotate.setOnClickListener(this);
		btnRightRotate.setOnClickListener(this);
		btnHorizantalFlip.setOnClickListener(this);
		btnVerticalFlip.setOnClickListener(this);
		llContrast = (LinearLayout) findViewById(R.id.llContrast);
		sbContrast = (SeekBar) findViewById(R.id.sbContrast);
		sbContrast.setOnSeekBarChangeListener(this);

		llCrop = (LinearLayout) findViewById(R.id.llCrop);
		llCropAspectRatio = (LinearLayout) findViewById(R.id.llCropAspectRatio);
		croppedView = (CropImageView) findViewById(R.id.CropImageView);

		llDraw = (LinearLayout) findViewById(R.id.llDraw);
		llDrawView = (LinearLayout) findViewById(R.id.llDrawView);
		llDrawStroke = (LinearLayout) findViewById(R.id.llDrawStroke);
		llDrawColor = (LinearLayout) findViewById(R.id.llDrawColor);

		// Text
		llText = (LinearLayout) findViewById(R.id.llText);
		edText = (EditText) findViewById(R.id.edText);
		btnAddText=(ImageButton) findViewById(R.id.ivBtnAddText);
		btnAddText.setOnClickListener(onclickbtnaddText);
		btnEditText=(ImageButton) findViewById(R.id.ivBtnEditText);
		btnEditText.setOnClickListener(onclickbtnEditText);
		
		btnDeleteText=(ImageButton) findViewById(R.id.ivBtnDeleteText);
		btnDeleteText.setOnClickListener(onclickbtnDeleteText);
		
		btnFontText=(ImageButton) findViewById(R.id.ivBtnFontText);
		btnFontText.setOnClickListener(onclickbtnFontText);
		
		btnColorText =(ImageButton) findViewById(R.id.ivBtnColorText);
		btnColorText.setOnClickListener(onclickbtnColor);
	
		rlForText = (LinearLayout) findViewById(R.id.rlForText);
		llForFont = (LinearLayout) findViewById(R.id.llForFont);

		flTextWork = (FrameLayout) findViewById(R.id.flTextWork);
		lvFont = (ListView) findViewById(R.id.lvTextFont);
		
		
		ivBtnTxtApply = (ImageButton) findViewById(R.id.ivBtnTxtApply);
		ivBtnTxtApply.setOnClickListener(onclickTxtApply);
		
		ivBtnTxtCancel = (ImageButton) findViewById(R.id.ivBtnTxtCancel);
		ivBtnTxtCancel.setOnClickListener(onclickTxtCancel);
		
		llFocus = (LinearLayout) findViewById(R.id.llFocus);

		btnBlurRect = (ImageView) findViewById(R.id.btnBlurRect);
		btnBlurCir = (ImageView) findViewById(R.id.btnBlurCircle);
		// ivmat is the image the focus matrix moves and scales. flmat is its container, and its
		// touches go to onTouch.
		ivmat = (ImageView) findViewById(R.id.imageView);
		flmat = (FrameLayout) findViewById(R.id.flmatContenor);


		flmat.setOnTouchListener(this);

		btnBlurRect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				btnBlurRect.setImageResource(R.drawable.btn_focus_rectpress);
				btnBlurCir.setImageResource(R.drawable.btn_focus_circle);

				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				int width = displaymetrics.widthPixels;
				int height = displaymetrics.heightPixels;
				RectF src;
				RectF dst;
				// The previous overlay is removed first, so at most one drawCircle sits in
				// flImgEditor at any time.
				if (drawcircle != null) {
					flImgEditor.removeView(drawcircle);
				}
				// The rectangle handler passes true as the last argument; the circle handler below
				// passes false.
				drawcircle = new drawCircle(getApplicationContext(), width,
						height, true);
			
				// The bitmap returned by fastblur(4) becomes both Utils.tempbitmap and the shown
				// photo, so the focus tool works on that result.
				Utils.tempbitmap=  drawcircle.fastblur(4);
				ivImgPhoto.setImageBitmap(Utils.tempbitmap);
				// Mapping 50x50 onto 100x100 with CENTER gives a scale of 2 and no offset.
				// postTranslate then moves it down only: with height 1920 and a dimension of 50px,
				// the y offset is 960 - 100 - 100 = 760.
				src = new RectF(0, 0, 50, 50);
				dst = new RectF(0, 0, 100, 100);
	
				flImgEditor.addView(drawcircle);
				FocusTouch.iview = ivmat;
				FocusTouch.drawcircle = drawcircle;
				FocusTouch.matrix.setRectToRect(src, dst, ScaleToFit.CENTER);
				
			
				FocusTouch.matrix.postTranslate(0, (height
						/ 2 - getResources().getDimension(R.dimen.text_rotate_position)
						* 2)-100);
				ivmat.setImageMatrix(FocusTouch.matrix);

				// The overlay's rect is read back from the matrix: left and top are the
				// translation, and the last two values are scale times ivmat's size, e.g. 2 × 200
				// = 400 for a 200-pixel-wide ivmat.
				float[] values = new float[9];
				FocusTouch.matrix.getValues(values);
				drawcircle.setRect((int) values[Matrix.MTRANS_X], (int) values[Matrix.MTRANS_Y],
						(int) (values[Matrix.MSCALE_X] * ivmat.getWidth()),
						(int) (values[Matrix.MSCALE_Y] * ivmat.getHeight()));

				FocusTouch.animFadeOut();

				
			}
		});

		btnBlurCir.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				btnBlurRect.setImageResource(R.drawable.btn_focus_rect);
				btnBlurCir.setImageResource(R.drawable.btn_focus_circlepress);

				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				int width = displaymetrics.widthPixels;
				int height = displaymetrics.heightPixels;
				if (drawcircle != null) {
					flImgEditor.removeView(drawcircle);
				}
				drawcircle = new drawCircle(getApplicationContext(), width,
						height, false);
				
				Utils.tempbitmap=  drawcircle.fastblur(4);
				ivImgPhoto.setImageBitmap(Utils.tempbitmap);

				flImgEditor.addView(drawcircle);
				FocusTouch.iview = ivmat;
				FocusTouch.drawcircle = drawcircle;

				RectF src = new RectF(0, 0, 50, 50);
				RectF dst = new RectF(0, 0, 100, 100);
				FocusTouch.matrix.setRectToRect(src, dst, ScaleToFit.CENTER);
				// The circle also moves across, by width / 2 - 2 × 100. On a 1080-pixel-wide
				// screen that is 540 - 200 = 340.
				FocusTouch.matrix.postTranslate(
						(width / 2 - (dst.width()) * 2),
						(height / 2 - getResources().getDimension(R.dimen.text_rotate_position)
								* 2)-100);
				ivmat.setImageMatrix(FocusTouch.matrix);

				float[] values = new float[9];
				FocusTouch.matrix.getValues(values);
				drawcircle.setRect((int) values[Matrix.MTRANS_X], (int) values[Matrix.MTRANS_Y],
						(int) (values[Matrix.MSCALE_X] * ivmat.getWidth()),
						(int) (values[Matrix.MSCALE_Y] * ivmat.getHeight()));

				FocusTouch.animFadeOut();

			}
		});

		// The tapped row's position is passed as the typeface index, and then the whole font
		// overlay closes.
		lvFont.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				pictureView.setTextTypeface(position);
				flTextWork.setVisibility(View.GONE);
				llForFont.setVisibility(View.GONE);
				rlForText.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Asks the loader for a bitmap that fits inside width × height. If dpToPx(148) gives 444, a
	 * 1080x1920 screen asks for 1080x1476.
	 */
	private void prepareImageLoad() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;
		height = displaymetrics.heightPixels
				- Utils.dpToPx(148);

		ImageAware imageAware = new NonViewAware(
				new ImageSize(width, height), ViewScaleType.FIT_INSIDE);

		// The dialog cannot be cancelled by the user. Each of the complete, cancelled and failed
		// callbacks dismisses it.
		pd = new ProgressDialog(this);
		pd.setMessage("Preparing...");
		pd.setCancelable(false);
		pd.show();
		imageLoader.displayImage(_imgUri, imageAware,new ImageLoadingListener() {
			
	     
			@SuppressWarnings("deprecation")
			@Override
			public void onLoadingComplete(String path, View view,
					Bitmap bmp) {
				Matrix m=null;
				if(path.indexOf("content://")!=-1){
				    m=BitmapCompression.adjustImageOrientationMatrix(ImageEditorActivity.this,Uri.parse(path));
				}
				// The photo is turned upright first, so the working copy takes the turned size.
				if(m!=null){
					bmp=Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);
				}
				// The working copy is a new ARGB_4444 bitmap of the same size with the decoded
				// image drawn at its origin. From here on, bitmap is what tools start from and
				// what saveImage writes.
				bitmap= Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_4444);
				 Canvas canvas = new Canvas(bitmap);
				 
				canvas.drawBitmap(bmp, 0, 0, null);
				
				_imgUri=path;
			    ivImgPhoto.setImageBitmap(bitmap); 
			    // The tool thumbs are built only after bitmap exists, so no tool can be opened on
			    // a missing image.
			    initHsThumbList();
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				  }
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					
				}
				Toast.makeText(ImageEditorActivity.this,
						"Due to Bitmap Create Issue.", Toast.LENGTH_SHORT)
						.show();
				// A cancelled load ends the activity with RESULT_CANCELED, the same as a failed
				// one.
				setResult(RESULT_CANCELED);
				finish();
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Toast.makeText(ImageEditorActivity.this,
						"Due to Bitmap Create Issue.", Toast.LENGTH_SHORT)
						.show();
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
					
				}
				setResult(RESULT_CANCELED);
				finish();
				
			}
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
		});
	}

	/** Thumbnail Creation Process **/
	private void initHsThumbList() {
		HsBoundRuntime hscall = new HsBoundRuntime(
				ImageEditorActivity.this);
		int len = Utils.mThumbResId.length;
		for (int i = 0; i < len; i++) {
			llThumb.addView(hscall.HSinitThumbList(i, ivThumb));
		}
	}

	/** Croping Process **/
	private void initHsCropList() {
		HsBoundRuntime hscall = new HsBoundRuntime(
				ImageEditorActivity.this);
		int len = Utils.cropArrRes.length;
		for (int i = 0; i < len; i++) {
			llCropAspectRatio.addView(hscall.HSCropList(i, llArr));
		}
	}

	/** Draw Stroke Size Setting Process **/
	private void initDrawStroke() {
		HsBoundRuntime hscall = new HsBoundRuntime(
				ImageEditorActivity.this);
		int len = Utils.mStrokeSizer.length;
		for (int i = 0; i < len; i++) {
			llDrawStroke.addView(hscall.HSDrawStroke(i, llStroke));
		}
	}

	/** Draw Color Selection Process **/
	private void initDrawColor() {
		HsBoundRuntime hscall = new HsBoundRuntime(
				ImageEditorActivity.this);
		int len = Utils.mDrawColor.length;
		for (int i = 0; i < len; i++) {
			llDrawColor.addView(hscall.HSDrawColor(i, llColor));
		}
	}

	/**
	 * Back closes the open tool without keeping its changes. With no tool open it leaves the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		performActivityChange();
	}

	/**
	 * Works in three steps. It closes the panel of the tool named by backPage, then either keeps
	 * that tool's result (isapply) or restores bitmap, and finally resets backPage to 99. For 99
	 * it finishes with RESULT_CANCELED, and the rest of the method still runs afterwards.
	 */
	public void performActivityChange() {
		tvHeader.setText("Edit Photo");

		switch (backPage) {
		case 0:
			hsThumbList.setVisibility(View.VISIBLE);
			hsThumbResult.setVisibility(View.GONE);
			ivImgPhoto.setScaleType(ScaleType.FIT_CENTER);
			// Clearing the effect previews lets the next Effect open build all of them again.
			ivThumbEffect.clear();
			llThumbResult.removeAllViews();
			llFocus.setVisibility(View.GONE);
			break;

		case 1:
			hsThumbList.setVisibility(View.VISIBLE);
			llCrop.setVisibility(View.GONE);
			croppedView.setVisibility(View.GONE);

			llArr.clear();
			llCropAspectRatio.removeAllViews();
			break;

		case 2:
			hsThumbList.setVisibility(View.VISIBLE);
			llRotate.setVisibility(View.GONE);
			ivImgPhoto.setVisibility(View.VISIBLE);
			break;

		case 3:
			hsThumbList.setVisibility(View.VISIBLE);
			llContrast.setVisibility(View.GONE);
			break;

		case 4:
			hsThumbList.setVisibility(View.VISIBLE);
			llContrast.setVisibility(View.GONE);
			break;

		case 5:
			hsThumbList.setVisibility(View.VISIBLE);
			llContrast.setVisibility(View.GONE);
			// This sets back the default range after saturation widened it to 512.
			sbContrast.setMax(100);
			break;

		case 6:
			hsThumbList.setVisibility(View.VISIBLE);
			llContrast.setVisibility(View.GONE);
			break;

		case 7:
			hsThumbList.setVisibility(View.VISIBLE);
			llContrast.setVisibility(View.GONE);
			break;

		case 8:
			hsThumbList.setVisibility(View.VISIBLE);
			llDraw.setVisibility(View.GONE);
			llDrawStroke.removeAllViews();
			llDrawColor.removeAllViews();
			llColor.clear();
			llStroke.clear();
			break;

		case 10:
			hsThumbList.setVisibility(View.VISIBLE);
			llText.setVisibility(View.GONE);
			ivBtnTxtApply.setVisibility(View.GONE);
			ivBtnTxtCancel.setVisibility(View.GONE);
			flTextWork.setVisibility(View.GONE);
			rlForText.setVisibility(View.GONE);
			llForFont.setVisibility(View.GONE);
			// Hides the keyboard the text entry may have opened.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edText.getWindowToken(), 0);
			break;

		case 13:
			hsThumbList.setVisibility(View.VISIBLE);
			llFocus.setVisibility(View.GONE);
			flmat.setVisibility(View.GONE);
			btnBlurRect.setImageResource(R.drawable.btn_focus_rect);
			btnBlurCir.setImageResource(R.drawable.btn_focus_circle);
			break;

		case 99:
			setResult(RESULT_CANCELED);
			finish();break;

		default:
			break;
		}
		if (isapply) {

			// A 0-to-0 rotation and a 1-to-1 scale, both with fill after, replace the transforms
			// the preview frames kept from earlier rotate and flip animations.
			if (isRotate) {
				ivImgPhoto.setImageBitmap(null);
				ivExtraSupport.setImageBitmap(null);
				ivExtraSupport1.setImageBitmap(null);

				flExtraSupport.setVisibility(View.GONE);
				flExtraSupport1.setVisibility(View.GONE);
				isRotate = false;
				RotateAnimation anim = new RotateAnimation(0, 0,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(300);
				anim.setFillAfter(true);
				anim.setFillEnabled(true);
				ivExtraSupport.startAnimation(anim);

				ScaleAnimation scaleAnim = new ScaleAnimation(1f, 1f, 1f, 1f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnim.setDuration(500);
				scaleAnim.setFillAfter(true);
				scaleAnim.setFillEnabled(true);
				flExtraSupport1.startAnimation(scaleAnim);
			}

			// The crop tool takes the cropped region. Draw, focus and text capture the whole
			// frame, so their overlays are merged in. Every other tool keeps whatever it left in
			// Utils.tempbitmap.
			if (backPage == 1) {
				Utils.tempbitmap = croppedView.getCroppedImage();
			} else if (backPage == 8 || backPage == 9) {
				Utils.tempbitmap = getFrameBitmap();
				llDrawView.setVisibility(View.GONE);

				if (drawView != null) {
					drawView.destroyDrawingCache();
					llDrawView.removeAllViews();
				}
			} else if (backPage == 13) {
				// The rect is hidden before the frame is captured, and the overlay is removed from
				// the frame after the capture.
				if (drawcircle != null)
					drawcircle.sethideRect(true);
				Utils.tempbitmap = getFrameBitmap();
				
				flImgEditor.removeView(drawcircle);
				
			}

			else if (backPage == 10) {
				
				if (pictureView != null) {
					// The text view is refreshed before the capture, so the capture shows its
					// current state.
					pictureView.refreshViewForDraw();
					}
				
				Utils.tempbitmap = getFrameBitmap();

				if (pictureView != null) {
					pictureView.destroyDrawingCache();
					llDrawView.removeAllViews();
				}

				llDrawView.setVisibility(View.GONE);
			}

			// If no result was produced, the old bitmap stays. Otherwise the result becomes the
			// new working bitmap.
			if (Utils.tempbitmap == null) {

				ivImgPhoto.setImageBitmap(bitmap);
			} else {
				ivImgPhoto.setImageBitmap(Utils.tempbitmap);
				bitmap=null;
				bitmap=Utils.tempbitmap;
			}

			isapply = false;
		} else {
			if (isRotate) {
				ivExtraSupport.setImageBitmap(null);
				ivExtraSupport1.setImageBitmap(null);

				flExtraSupport.setVisibility(View.GONE);
				flExtraSupport1.setVisibility(View.GONE);

				isRotate = false;
				RotateAnimation anim = new RotateAnimation(0, 0,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(300);
				anim.setFillAfter(true);
				anim.setFillEnabled(true);
				ivExtraSupport.startAnimation(anim);

				ScaleAnimation scaleAnim = new ScaleAnimation(1f, 1f, 1f, 1f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnim.setDuration(500);
				scaleAnim.setFillAfter(true);
				scaleAnim.setFillEnabled(true);
				flExtraSupport1.startAnimation(scaleAnim);
				flExtraSupport.setVisibility(View.GONE);
			}
			ivImgPhoto.setImageBitmap(bitmap);
			Utils.tempbitmap = bitmap;
			Utils.bmp = null;

			if (backPage == 8 || backPage == 9) {
				llDrawView.setVisibility(View.GONE);
				if (drawView != null) {
					drawView.destroyDrawingCache();
					llDrawView.removeAllViews();
				}
			} else if (backPage == 13) {
				
				flImgEditor.removeView(drawcircle);
				
				
			}

			else if (backPage == 10) {
				llDrawView.setVisibility(View.GONE);
				if (pictureView != null) {
					pictureView.destroyDrawingCache();
					llDrawView.removeAllViews();
				}
			}
		}

		// Every path ends with no tool open, so the next back finishes the activity and the next
		// tap on next saves.
		backPage = 99;
	}

	/**
	 * The source of the effect previews and of the effect applied on tap. It is made from a
	 * 100x100 thumbnail and then replaced by loadEffectBitmap with a frame capture.
	 */
	PhotoThumb photoThumb;

	/**
	 * Checks run in order: first a tool thumb (which returns), then the crop, stroke and colour
	 * lists by tag index, and last the rotate and flip buttons by id.
	 */
	@SuppressLint("NewApi")
	public void onClick(View v) {

		for (int i = 0; i < ivThumb.size(); i++) {
			if (v == ivThumb.get(i)) {
				// Thumb index i opens the tool coded at Utils.thumbposition[i], so the order of
				// thumbs can differ from the tool codes.
				backPage = Utils.thumbposition[i];
				switch (Utils.thumbposition[i]) {

				/* Effect */
				case 0:
					tvHeader.setText("Effect");
					hsThumbList.setVisibility(View.GONE);
					hsThumbResult.setVisibility(View.VISIBLE);
					// A 100x100 thumbnail seeds PhotoThumb before the task starts.
					// Utils.tempbitmap holds the frame as it was, so applying with no effect
					// chosen keeps that frame.
					Bitmap b =  ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
					photoThumb = new PhotoThumb(getApplicationContext(), b);
					
					new addThumbToHs().execute();
					Utils.tempbitmap=getFrameBitmap();
					break;
					/* Crop */
				case 1:
					tvHeader.setText("Crop");
					hsThumbList.setVisibility(View.GONE);
					llCrop.setVisibility(View.VISIBLE);
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					
					// The working bitmap is stretched to the full screen size with no regard for
					// aspect ratio, e.g. to 1080x1920. croppedView itself is given a frame
					// capture, not this copy.
					Utils.tempbitmap=	Bitmap.createScaledBitmap(bitmap,metrics.widthPixels, metrics.heightPixels, true);
					croppedView.setImageBitmap(getFrameBitmap());
					croppedView.setVisibility(View.VISIBLE);
				
					if (llArr.size() > 0) {
						llArr.clear();
						llCropAspectRatio.removeAllViews();
					}
					initHsCropList();
					break;

					/* Orientation */
				case 2:
					tvHeader.setText("Orientation");
					hsThumbList.setVisibility(View.GONE);
					llRotate.setVisibility(View.VISIBLE);
					// Both previews start from the working bitmap, and the angles and scale
					// factors are reset, so earlier Orientation sessions do not carry over.
					isRotate = true;
					rotationAdjust = new RotationAdjust(ImageEditorActivity.this);
					ivImgPhoto.setVisibility(View.GONE);
					flExtraSupport.setVisibility(View.VISIBLE);
					isFirst = true;
					Utils.tempbitmap=bitmap;
					r_l = AnimationUtils.loadAnimation(this,
							R.anim.r_left);
					p_starting = 0f;
					p_current = 90f;

					pY1 = 1f;
					pY2 = -1f;
					pX1 = 1f;
					pX2 = -1f;
					ivExtraSupport.setImageBitmap(bitmap);
					Utils.tempbitmap = bitmap;
					break;
					/* Brightness */
				case 3:
					tvHeader.setText("Brightness");
					// Brightness and contrast start in the middle of the default 0–100 range.
					sbContrast.setProgress(50);
					hsThumbList.setVisibility(View.GONE);
					llContrast.setVisibility(View.VISIBLE);
					Utils.tempbitmap=bitmap;
					lightenEffect = new LightenEffect(
							ImageEditorActivity.this);
					break;

				/* Contrast */
				case 4:
					tvHeader.setText("Contrast");
					sbContrast.setProgress(50);
					hsThumbList.setVisibility(View.GONE);
					llContrast.setVisibility(View.VISIBLE);
					Utils.tempbitmap=bitmap;
					lightenEffect = new LightenEffect(
							ImageEditorActivity.this);
					break;

					/* Saturation */
				case 5:
					tvHeader.setText("Saturation");
					hsThumbList.setVisibility(View.GONE);
					llContrast.setVisibility(View.VISIBLE);
					Utils.tempbitmap=bitmap;
					// Saturation starts at 256 of 512. setLightenonSeekBar divides by 256, so the
					// start value is a factor of 1.0.
					sbContrast.setMax(512);
					sbContrast.setProgress(256);
					lightenEffect = new LightenEffect(
							ImageEditorActivity.this);

					break;

				/* Draw */
				case 8:
					tvHeader.setText("Draw");
					hsThumbList.setVisibility(View.GONE);
					llDraw.setVisibility(View.VISIBLE);
					llDrawView.setVisibility(View.VISIBLE);
					if (llStroke.size() > 0) {
						llStroke.clear();
						llDrawStroke.removeAllViews();
					}
					if (llColor.size() > 0) {
						llColor.clear();
						llDrawColor.removeAllViews();
					}

					initDrawStroke();
					initDrawColor();
					Utils.tempbitmap=bitmap;
					// Any previous DrawingView is dropped, so llDrawView only ever holds the
					// current one.
					if (drawView != null) {
						llDrawView.removeAllViews();
						drawView.destroyDrawingCache();
					}
					drawView = new DrawingView(this, 0);
					// The drawing cache is turned on so the strokes can later be captured.
					drawView.setDrawingCacheEnabled(true);
					llDrawView.addView(drawView);
					
					
					break;

				/* Text */
				case 10:
					
					tvHeader.setText("Edit Text");
					hsThumbList.setVisibility(View.GONE);
					llText.setVisibility(View.VISIBLE);
					llDrawView.setVisibility(View.VISIBLE);
					Utils.tempbitmap=bitmap;
					if (pictureView != null) {
						llDrawView.removeAllViews();
						pictureView.destroyDrawingCache();
					}
							
					 // Each Text session starts with a new DrawText. Its drawing cache is enabled
					 // for the capture made on apply.
					 pictureView = new DrawText(this);
					  pictureView.setDrawingCacheEnabled(true);
					 llDrawView.addView(pictureView);
					break;

				/* Focus */
				case 13:
					tvHeader.setText("Focus");
					hsThumbList.setVisibility(View.GONE);
					llFocus.setVisibility(View.VISIBLE);
					flmat.setVisibility(View.VISIBLE);
					// The focus tool keeps its frame capture in Utils.bmp. The matrix starts at
					// identity until a shape button sets it.
					Utils.bmp=getFrameBitmap();
					FocusTouch.matrix.reset();
					break;

				default:break;
				}
				// Returns so a tool tap is never also handled as a list or button tap below.
				return;
			}

		}

		// Tags are parsed as ints. A missing or non-number tag leaves position 0, and the checks
		// below still need v to be the very view at that index.
		int position = 0;
		try {
			if (v.getTag() != null) {
				position = Integer.parseInt("" + v.getTag());
			}
		} catch (Exception e) {
		}

		if (position < llArr.size() && v == llArr.get(position)) {
			for (int i = 0; i < llArr.size(); i++) {
				if (position == i) {
					// The chosen ratio goes to RotationAdjust.cropView, and only the chosen row
					// gets the #44000000 tint.
					RotationAdjust.cropView(i, croppedView);

					llArr.get(i).setBackgroundColor(
							Color.parseColor("#44000000"));
				} else {
					llArr.get(i).setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}

		if (position < llStroke.size() && v == llStroke.get(position)) {
			for (int i = 0; i < llStroke.size(); i++) {
				if (position == i) {
					// drawView exists here because the stroke and colour views are created only
					// after the Draw case has made it.
					drawView.setStroke(i);
					llStroke.get(i).setBackgroundColor(
							Color.parseColor("#44000000"));
				} else {
					llStroke.get(i).setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}

		if (position < llColor.size() && v == llColor.get(position)) {
			for (int i = 0; i < llColor.size(); i++) {
				if (position == i) {
					drawView.setPaintColor(i);
					llColor.get(i).setBackgroundColor(
							Color.parseColor("#44000000"));
				} else {
					llColor.get(i).setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}

		// Rotate left first returns from the flip preview if needed. It then lowers both angles by
		// 90 and animates from p_current to p_starting: from (0, 90) it becomes (-90, 0) and
		// animates 0 → -90, keeping p_starting as the resting angle.
		if (v.getId() == R.id.btnRotateLeft) {
			isFirst = false;
			if (isFlip == true) {
				flExtraSupport.setVisibility(View.VISIBLE);
				flExtraSupport1.setVisibility(View.GONE);
				ivExtraSupport.setImageBitmap(Utils.tempbitmap);
				ivExtraSupport1.setImageBitmap(null);
				isFlip = false;
				p_starting = 0f;
				p_current = 90f;
			}
			p_starting = p_starting - 90f;
			p_current = p_current - 90f;
			RotateAnimation anim2 = new RotateAnimation(p_current, p_starting,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim2.setDuration(300);
			anim2.setFillAfter(true);
			anim2.setFillEnabled(true);
			ivExtraSupport.startAnimation(anim2);

			Utils.tempbitmap = RotationAdjust.RotateBitmap(RotationAdjust.ROTATE_LEFT);
		} else if (v.getId() == R.id.btnRotateRight) {
			isFirst = false;
			if (isFlip == true) {
				flExtraSupport.setVisibility(View.VISIBLE);
				flExtraSupport1.setVisibility(View.GONE);
				ivExtraSupport.setImageBitmap(Utils.tempbitmap);
				ivExtraSupport1.setImageBitmap(null);
				isFlip = false;
				p_starting = 0f;
				p_current = 90f;
			}

			RotateAnimation anim = new RotateAnimation(p_starting, p_current,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(300);
			anim.setFillAfter(true);
			p_starting = p_starting + 90f;
			p_current = p_starting + 90f;
			anim.setFillEnabled(true);
			ivExtraSupport.startAnimation(anim);

			Utils.tempbitmap = RotationAdjust.RotateBitmap(RotationAdjust.ROTATE_RIGHT);

		} else if (v.getId() == R.id.btnFlipHorizantal) {
			// The first flip after rotating, or right after opening, shows the flip preview with
			// the current image and resets the factors to 1/-1.
			if (isFlip != true || isFirst) {
				flExtraSupport1.setVisibility(View.VISIBLE);
				flExtraSupport.setVisibility(View.GONE);
				ivExtraSupport1.setImageBitmap(Utils.tempbitmap);
				ivExtraSupport.setImageBitmap(null);
				isFirst = false;
				isFlip = true;
				pX1 = 1f;
				pX2 = -1f;
				pY1 = 1f;
				pY2 = -1f;
			}

			// Only X changes: toY is -pY2, which equals pY1 since the pair is always opposite, so
			// the vertical state is kept. After the swap the next horizontal flip runs -1 → 1.
			ScaleAnimation anim3 = new ScaleAnimation(pX1, pX2, pY1, -pY2,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim3.setDuration(500);
			anim3.setFillAfter(true);
			anim3.setFillEnabled(true);

			flExtraSupport1.startAnimation(anim3);
			flExtraSupport1.setSaveEnabled(true);


			xTemp = pX2;
			pX2 = pX1;
			pX1 = xTemp;
			Utils.tempbitmap = rotationAdjust.flipImage(RotationAdjust.FLIP_HORIZONTAL);

		} else if (v.getId() == R.id.btnFlipVertical) {

			if (isFlip != true || isFirst) {
				flExtraSupport1.setVisibility(View.VISIBLE);
				flExtraSupport.setVisibility(View.GONE);
				ivExtraSupport1.setImageBitmap(Utils.tempbitmap);
				ivExtraSupport.setImageBitmap(null);
				isFirst = false;
				isFlip = true;
				pX1 = 1f;
				pX2 = -1f;
				pY1 = 1f;
				pY2 = -1f;
			}
			// Only Y changes: toX is -pX2, which equals pX1. The pY swap then makes the next
			// vertical flip run back the other way.
			ScaleAnimation anim4 = new ScaleAnimation(pX1, -pX2, pY1, pY2,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim4.setDuration(500);
			anim4.setFillAfter(true);
			anim4.setFillEnabled(true);
			flExtraSupport1.startAnimation(anim4);
			flExtraSupport1.setSaveEnabled(true);

			temp = pY2;
			pY2 = pY1;
			pY1 = temp;
			Utils.tempbitmap = rotationAdjust.flipImage(RotationAdjust.FLIP_VERTICAL);

		}
	}

	/**
	 * Captures the current content of the editor frame as a bitmap.
	 */

	public static Bitmap getFrameBitmap() {
		flImgEditor.postInvalidate();
		flImgEditor.setDrawingCacheEnabled(true);
		flImgEditor.buildDrawingCache();
		Bitmap bm = Bitmap.createBitmap(flImgEditor.getDrawingCache());
		flImgEditor.destroyDrawingCache();
		return bm;
	}
	
	public void getFrameBitmapRedeye(){
		flImgEditor.postInvalidate();
		flImgEditor.setDrawingCacheEnabled(true);
		flImgEditor.buildDrawingCache();
		
		flImgEditor.destroyDrawingCache();
	}

	/**
	 * Captures the same way as getFrameBitmap, but only the rotation preview frame flExtraSupport.
	 */
	public Bitmap getRelBitmap() {
		flExtraSupport.postInvalidate();
		flExtraSupport.setDrawingCacheEnabled(true);
		flExtraSupport.buildDrawingCache();
		Bitmap bm = Bitmap.createBitmap(flExtraSupport.getDrawingCache());
		flExtraSupport.destroyDrawingCache();
		return bm;
	}

	/**
	 * True after the add button and false after the edit button. Apply uses it to decide whether
	 * to create a new text item before setting the text.
	 */
	boolean isAddText = false;
	
	/**
	 * Sets the keep-screen-on flag again after onStop cleared it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStop() {
		// The keep-screen-on flag is cleared here and again in onDestroy, and set again in
		// onResume.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onStop();
	}

	/**
	 * Recycles the working bitmap and the shared Utils bitmaps, which are often the same object as
	 * bitmap. Then it empties the loader's disk and memory caches.
	 */
	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();

		if (bitmap != null) {
			bitmap.recycle();
		}
		if (Utils.bmp != null) {
			Utils.bmp.recycle();
		}
		if (Utils.tempbitmap != null) {
			Utils.tempbitmap.recycle();
		}
		if (imageLoader != null) {
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		}
	}

	/**
	 * Views of each strip, matched by index in onClick. Each list is cleared together with its
	 * layout's views, so an index always names the view shown at that place.
	 */
	ArrayList<ImageView> ivThumb = new ArrayList<ImageView>();
	ArrayList<LinearLayout> llArr = new ArrayList<LinearLayout>();
	
	ArrayList<LinearLayout> llStroke = new ArrayList<LinearLayout>();
	ArrayList<LinearLayout> llColor = new ArrayList<LinearLayout>();
	ArrayList<ImageView> ivThumbEffect = new ArrayList<ImageView>();
	
	/*
	 * BackGround Effect Process
	 */
	private class addThumbToHs extends AsyncTask<Void, Void, Boolean> {
		// The thumbs come from the 100x100 copy photoThumb holds when the task is made.
		PhotoThumb thumbSource = photoThumb;

		@Override
		protected void onPreExecute() {
			// photoThumb is rebuilt from a full frame capture before any thumb is posted: tasks run
			// one at a time, so that result reaches the UI thread first and taps work on the frame.
			new loadEffectBitmap().execute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
		
			// Effect indices 0 to 15 are rendered one by one, and each is posted as soon as it is
			// ready, so thumbs appear in index order.
			for (int i = 0; i < 16; i++) {

				runOnUiThread(new ThumbRunnable(thumbSource.ApplyEfffectToImg(i),i));

			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}
		
		/**
		 * Carries one rendered preview and its effect index to the UI thread. run adds a 72dp
		 * square view with an 8dp left margin, tagged with the index.
		 */
		class ThumbRunnable implements Runnable {
			private final Bitmap bitmap;
			private final int pos;
			ThumbRunnable(Bitmap bitmap,int pos) {
				this.bitmap = bitmap;
				this.pos = pos;
			}

			@Override
			public void run() {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						Utils.dpToPx(72), Utils.dpToPx(72));
				lp.setMargins(Utils.dpToPx(8), 0, 0, 0);
				lp.gravity = Gravity.CENTER;

				ImageView imageView = new ImageView(
						ImageEditorActivity.this.getApplicationContext());
				imageView.setLayoutParams(lp);
				imageView.setScaleType(ScaleType.FIT_XY);
				imageView.setImageBitmap(bitmap);
				ivThumbEffect.add(imageView);
				imageView.setTag(pos);
				imageView.setOnClickListener(onclickeffectthumb);
				llThumbResult.addView(imageView);
			}
		}

	}
	
	/*
	 * Background Effect ThumbList Image Load 
	 */
	
	class loadEffectBitmap extends AsyncTask<Void, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			// The drawing cache may only be built on the UI thread, and by now the layout has given
			// the effect strip its room, so the capture has the frame's size while the strip shows.
			photoThumb = new PhotoThumb(ImageEditorActivity.this,getFrameBitmap());
							
		}

		}
	

	// Applies the chosen effect thumb to the photo
	View.OnClickListener onclickeffectthumb= new View.OnClickListener() {
		@Override
		public void onClick(View v) { 

		int i = Integer.parseInt(""+v.getTag());
		 ivImgPhoto.setImageBitmap(null);
		ivImgPhoto.setScaleType(ScaleType.CENTER_CROP);

		Bitmap bm=photoThumb.ApplyEfffectToImg(i);
		 ivImgPhoto.setImageBitmap(bm);
		 Utils.tempbitmap=bm;
		}
	};
	
	/* Save Image */ 
	

	View.OnClickListener onclickSave = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (backPage == 99) {
				if (saveImage()) {
					Intent in = new Intent();
					in.putExtra("muri", mImageUri.toString());
					setResult(RESULT_OK, in);
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			} else {
				isapply = true;
				performActivityChange();
			}
		}
	};
	
	/**
	 * Writes bitmap as a JPEG to _outputpath. Any exception, including one from a missing or
	 * unwritable path, is printed and gives false.
	 */
	private boolean saveImage() {
		 try {
					 File file = new File(_outputpath);
					 // mImageUri is set before the stream opens, so a failed write still leaves it
					 // set; the result tells whether the file was written. JPEG quality is 70 out
					 // of 100.
					 mImageUri=Uri.parse("file://" + file.getPath());
					 try (FileOutputStream fos = new FileOutputStream(file)) {
						 bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
						 fos.flush();
					 }
					 return true;
				} catch (Exception e) {
		         e.printStackTrace();
				}
				return false;
			}

	/**
	 * Runs for every progress change, including the ones setProgress makes in onClick, so dragging
	 * gives a run of short buzzes.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		vib.vibrate(pattern, -1);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * The effect is computed once, when the finger lifts, and not on every step of a drag.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		new dolightenBg(seekBar.getProgress()).execute();
	
	}

	/**
	 * Shows a modal dialog, computes the chosen adjustment off the UI thread into
	 * Utils.tempbitmap, then shows the result and dismisses the dialog.
	 */
	private class dolightenBg extends AsyncTask<Void, Void, Bitmap> {
		ProgressDialog pd = null;
		int progress;

		public dolightenBg(int progress) {
			this.progress = progress;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(ImageEditorActivity.this);
			pd.setMessage("Processing...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
		
			setLightenonSeekBar(progress);
			return null;

		}

		@Override
		protected void onPostExecute(Bitmap result) {

			if (backPage != 6) {
				ivImgPhoto.setImageBitmap(Utils.tempbitmap);
			} else {
				// For code 6, a value of 46 to 54 shows the unchanged bitmap, since
				// setLightenonSeekBar computes nothing between 45 and 55.
				if (progress <= 45 || progress >= 55) {

					ivImgPhoto.setImageBitmap(Utils.tempbitmap);
				} else {

					ivImgPhoto.setImageBitmap(bitmap);
				}
			}

			pd.dismiss();
		}

	}

	/**
	 * Picks the adjustment by backPage and stores its result in Utils.tempbitmap. Any code without
	 * a case leaves Utils.tempbitmap as it was.
	 */
	public void setLightenonSeekBar(int progressVal) {
		switch (backPage) {
		case 3:
			Utils.tempbitmap=lightenEffect.doBrightness(progressVal);
			break;

		case 4:
			Utils.tempbitmap=lightenEffect.adjustedContrast(progressVal);
			break;

		case 5:
			// Progress over 256 gives the factor: 0 → 0.0, 256 → 1.0, 512 → 2.0.
			Utils.tempbitmap=lightenEffect.setSaturation((float) progressVal / 256);
			break;

		case 6:
			// Below 45 the low end is toned with integer halves and eighths, e.g. 20 gives 10 and
			// 2. Above 55 the last argument is a quarter, e.g. 80 gives 20.
			if (progressVal < 45) {
				Utils.tempbitmap=lightenEffect.createSepiaToningEffect(3, progressVal / 2, progressVal / 8, 1.0);
			} else if (progressVal > 55) {
				Utils.tempbitmap=lightenEffect.createSepiaToningEffect(3, 1.0, 1.0, progressVal / 4);
			}
			break;

		case 8:
			Utils.tempbitmap=lightenEffect.sharpenImage(progressVal);
			break;

		default:break;
		}

	}

	ImageView ivmat;
	FrameLayout flmat;
	LinearLayout llFocus;

	/**
	 * The focus overlay now in flImgEditor, or null before a shape is chosen. onTouch ignores
	 * touches while it is null.
	 */
	drawCircle drawcircle;

	/**
	 * ACTION_MASK strips the pointer index, so second-finger down and up match for any finger.
	 * Each phase goes to FocusTouch, and the resulting matrix is applied to ivmat. Returning true
	 * keeps the rest of the gesture coming to flmat.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (drawcircle != null) {
			ivmat.setVisibility(View.VISIBLE);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				FocusTouch.touchstart(v, event);
				break;

			case MotionEvent.ACTION_UP:

				FocusTouch.touchup(v, event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				FocusTouch.pointerDown(v, event);
				break;

			case MotionEvent.ACTION_POINTER_UP:
				FocusTouch.pointerup(v, event);
				break;
			case MotionEvent.ACTION_MOVE:
				FocusTouch.touchmove(v, event);
				break;
			default:
				break;
			}

			ivmat.setImageMatrix(FocusTouch.matrix);
			return true;
		}
		return false;
	}

	// Color Selection
	View.OnClickListener onclickbtnColor =new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			flTextWork.setVisibility(View.GONE);
			final AmbilWarnaDialog dialog = new AmbilWarnaDialog(
					ImageEditorActivity.this, Color.BLUE,
					new OnAmbilWarnaListener() {
						public void onCancel(AmbilWarnaDialog dialog) {
						}

						public void onOk(AmbilWarnaDialog dialog, int color) {
							pictureView.setTextColor(color);

						}
					});
			dialog.show();
		}

	};

	
/**
 * Opens an empty entry row. isAddText makes apply create a new text item.
 */
View.OnClickListener onclickbtnaddText=new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {

		flTextWork.setVisibility(View.VISIBLE);
		ivBtnTxtApply.setVisibility(View.VISIBLE);
		ivBtnTxtCancel.setVisibility(View.VISIBLE);
		rlForText.setVisibility(View.VISIBLE);
		llForFont.setVisibility(View.GONE);
		isAddText = true;
	}
};

      /**
       * Opens the entry row filled with the overlay's current text, with the cursor at the end.
       */
      View.OnClickListener onclickbtnEditText=new View.OnClickListener() {

	@Override
	public void onClick(View v) {

		isAddText = false;
		flTextWork.setVisibility(View.VISIBLE);
		ivBtnTxtApply.setVisibility(View.VISIBLE);
		ivBtnTxtCancel.setVisibility(View.VISIBLE);
		llForFont.setVisibility(View.GONE);
		rlForText.setVisibility(View.VISIBLE);
		edText.setText(pictureView.edval);
		edText.setSelection(edText.getText().length());
	}
};

      /**
       * Closes the entry overlay and writes the text. When adding, addText runs before setTypeText
       * so the text goes to the new item. The field is then emptied and the keyboard hidden.
       */
      View.OnClickListener onclickTxtApply  =new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
	
		flTextWork.setVisibility(View.GONE);
		ivBtnTxtApply.setVisibility(View.GONE);
		ivBtnTxtCancel.setVisibility(View.GONE);
		llForFont.setVisibility(View.GONE);
		rlForText.setVisibility(View.GONE);
		if (pictureView != null) {
			if (isAddText) {
				pictureView.addText();
				pictureView.setTypeText("" + edText.getText());
			} else {
				pictureView.setTypeText("" + edText.getText());
			}
		}
		edText.setText("");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edText.getWindowToken(), 0);
	}
};

View.OnClickListener  onclickbtnDeleteText =new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		pictureView.removeText();
	}
};

/**
 * A new font adapter is set on each tap. Choosing a row is handled by the item listener set in
 * findById.
 */
View.OnClickListener onclickbtnFontText =new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {

		flTextWork.setVisibility(View.VISIBLE);
		ivBtnTxtApply.setVisibility(View.GONE);
		ivBtnTxtCancel.setVisibility(View.GONE);
		llForFont.setVisibility(View.VISIBLE);
		rlForText.setVisibility(View.GONE);
		lvFont.setAdapter(new fontlistAdapter(ImageEditorActivity.this));
	}
};

/**
 * Hides the entry overlay without touching the overlay text. edText keeps what was typed.
 */
View.OnClickListener onclickTxtCancel =new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		
		ivBtnTxtApply.setVisibility(View.GONE);
		ivBtnTxtCancel.setVisibility(View.GONE);
		flTextWork.setVisibility(View.GONE);
		ivBtnTxtApply.setVisibility(View.GONE);
		ivBtnTxtCancel.setVisibility(View.GONE);
		llForFont.setVisibility(View.GONE);
		rlForText.setVisibility(View.GONE);
		
	}
};
	// Init Image Loader
		ImageLoader imageLoader;
		/**
		 * The progress dialog of the photo load. dolightenBg has its own field of the same name.
		 */
		ProgressDialog pd = null;
		/**
		 * Both values come from the starting intent. saveImage writes to _outputpath.
		 */
		String _imgUri = "",_outputpath="";
		Uri mImageUri;
		/**
		 * Sets up the shared loader to cache in memory and on disk, decode as RGB_565 and fade in
		 * over 400 ms. The decoded bitmap is redrawn into ARGB_4444 in onLoadingComplete.
		 */
		private void initImageLoader() {
			if (imageLoader == null) {
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();

				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(options).build();
				imageLoader = ImageLoader.getInstance();
				imageLoader.init(config);
			}
		}

}
