/*
 * Robolectric tests that drive the image editor activity through its tool strip. The activity is
 * launched with a content URI from a stub media store and an output path, and the tests then click
 * thumbs and buttons and send touch events. setUp clears global state, opens a 200x100 photo and
 * waits for nine tool thumbs, so every test starts at the tool list. Each input helper idles the
 * main looper so posted work runs before the next check. Most tests end with Next or Back and then
 * check the activity's bitmap, its result, or the saved JPEG.
 */
package com.ralvonia.smartess.video.maker.image.editor.pakage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvonia.smartess.video.maker.TestMedia;
import com.ralvonia.smartess.video.maker.image.editor.utils.Utils;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class ImageEditorActivityTest {
	/**
	 * The test photos have a red left half and a blue right half, as the pixel checks after each
	 * rotation show.
	 */
	static final int RED = Color.RED, BLUE = Color.BLUE;
	/**
	 * The activity that setUp opens; some tests open a second one with open().
	 */
	ImageEditorActivity act;
	/**
	 * Passed as the "output" extra. A test may point it elsewhere before calling open().
	 */
	File out;

	@Before
	public void setUp() throws Exception {
		// ImageLoader is a process-wide singleton that outlives each test, so destroying it leaves
		// every test with an uninitialised loader.
		if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
		// A static theme name would otherwise carry over from an earlier test.
		com.ralvonia.smartess.video.maker.utils.Utils.themeName = null;
		MediaStoreProvider.register();
		// Next writes the JPEG here, so the parent folder must exist. unwritableOutputCancels
		// points it into a folder that does not exist.
		out = new File(TestMedia.appDir(), "edittmp/crop_1.jpg");
		out.getParentFile().mkdirs();
		act = open(uri(TestMedia.photo("DCIM", "p.jpg", 200, 100)));
		// Nine thumbs means the tool strip is built; tests address the tools by index 0 to 8.
		waitFor(() -> act.llThumb.getChildCount() == 9);
	}

	/**
	 * Inserts a row whose _data is the file path into the stub media store and returns the row's
	 * content URI as a string for the "imguri" extra.
	 */
	String uri(File f) {
		ContentValues v = new ContentValues();
		v.put("_data", f.getPath());
		return app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v).toString();
	}

	static android.content.Context app() { return RuntimeEnvironment.getApplication(); }

	ImageEditorActivity open(String uri) {
		Intent in = new Intent(app(), ImageEditorActivity.class).putExtra("imguri", uri).putExtra("output", out.getPath());
		return Robolectric.buildActivity(ImageEditorActivity.class, in).setup().get();
	}

	/**
	 * Polls up to 600 times at 50 ms, about 30 s, and idles the looper each round so results
	 * posted from background loading get applied. The final assert turns a timeout into a failure
	 * instead of a hang.
	 */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 600 && !cond.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(cond.getAsBoolean());
	}

	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
	/**
	 * Clicks the i-th tool thumb and runs whatever the click posted.
	 */
	void tool(int i) { act.ivThumb.get(i).performClick(); idle(); }
	void click(View v) { v.performClick(); idle(); }
	/**
	 * Assumes the preview holds a BitmapDrawable; any other drawable throws ClassCastException.
	 */
	Bitmap shown() { return ((BitmapDrawable) act.ivImgPhoto.getDrawable()).getBitmap(); }
	static Bitmap frame() { return ImageEditorActivity.getFrameBitmap(); }

	/**
	 * Down time and event time are both 0; the views under test read only the action and the
	 * coordinates.
	 */
	static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		idle();
	}

	/**
	 * Sends a down, eight evenly spaced moves and an up. From x 20 to 300, each move advances 35
	 * px. frame() is fetched before every move and after the up, and its result is discarded.
	 */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 8; i++) {
			frame();
			touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8);
		}
		touch(v, MotionEvent.ACTION_UP, x1, y1);
		frame();
	}

	void release(SeekBar sb, float at) throws Exception {
		Bitmap before = shown();
		// Maps a fraction of the track inside the padding to an x position: at=0 is paddingLeft
		// and at=1 is width minus paddingRight.
		float x = sb.getPaddingLeft() + (sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight()) * at;
		touch(sb, MotionEvent.ACTION_DOWN, x, sb.getHeight() / 2);
		touch(sb, MotionEvent.ACTION_UP, x, sb.getHeight() / 2);
		// Compares references, so the wait ends only once the preview shows a different Bitmap
		// object.
		waitFor(() -> shown() != before);
	}

	/**
	 * Next straight from the tool list returns RESULT_OK with a file URI in "muri" and writes the
	 * photo at full size.
	 */
	@Test
	public void nextOnToolListSavesJpeg() {
		assertEquals(200, act.bitmap.getWidth());
		click(act.ivBtnNext);
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals("file://" + out.getPath(), shadowOf(act).getResultIntent().getStringExtra("muri"));
		Bitmap saved = BitmapFactory.decodeFile(out.getPath());
		assertEquals(200, saved.getWidth());
		assertEquals(100, saved.getHeight());
	}

	@Test
	public void unwritableOutputCancels() throws Exception {
		// The "none" folder is never created, so the save cannot open its file.
		out = new File(out.getParentFile(), "none/crop.jpg");
		ImageEditorActivity a = open(uri(TestMedia.photo("DCIM", "p.jpg", 200, 100)));
		waitFor(() -> a.bitmap != null);
		click(a.ivBtnNext);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void backOnToolListAndFailedLoadCancel() throws Exception {
		click(act.ivBtnBack);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
		assertTrue(act.isFinishing());
		// Row 99 was never inserted, so loading fails and the activity closes itself with a toast.
		ImageEditorActivity bad = open("content://media/external/images/media/99");
		waitFor(bad::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(bad).getResultCode());
		assertEquals("Due to Bitmap Create Issue.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoTurnedByExifOpensUpright() throws Exception {
		File f = TestMedia.photo("DCIM", "q.jpg", 200, 100);
		ExifInterface exif = new ExifInterface(f.getPath());
		// Only the EXIF tag changes; the pixels stay 200x100 with red on the left.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		ImageEditorActivity a = open(uri(f));
		waitFor(() -> a.bitmap != null);
		// A 90-degree turn swaps the sides and moves the red half to the top.
		assertEquals(100, a.bitmap.getWidth());
		assertEquals(200, a.bitmap.getHeight());
		assertEquals(RED, a.bitmap.getPixel(50, 20));
		assertEquals(BLUE, a.bitmap.getPixel(50, 180));
	}

	/**
	 * Opens the effects tool and waits until all 16 result thumbs exist and effect 0 renders wider
	 * than 100 px, then taps effect i.
	 */
	void effect(int i) throws Exception {
		tool(2);
		waitFor(() -> act.llThumbResult.getChildCount() == 16 && act.photoThumb.ApplyEfffectToImg(0).getWidth() > 100);
		click(act.llThumbResult.getChildAt(i));
	}

	@Test
	public void effectNextKeepsBackDrops() throws Exception {
		// Keeps the photo object and a copy of the frame so the test can show that Back discards
		// the effect.
		Bitmap photo = act.bitmap, before = frame();
		effect(10);
		click(act.ivBtnBack);
		assertSame(photo, act.bitmap);
		assertTrue(before.sameAs(frame()));
		// On the second pass the preview shows Utils.tempbitmap at the frame's height, and Next
		// adopts that same object as the photo.
		effect(10);
		assertEquals(frame().getHeight(), shown().getHeight());
		assertSame(Utils.tempbitmap, shown());
		click(act.ivBtnNext);
		assertSame(Utils.tempbitmap, act.bitmap);
		assertEquals(Color.CYAN, act.bitmap.getPixel(60, act.bitmap.getHeight() / 2));
	}

	@Test
	public void effectTappedAtOnceWorksOnFullPhoto() throws Exception {
		tool(2);
		waitFor(() -> act.llThumbResult.getChildCount() > 0);
		click(act.llThumbResult.getChildAt(0));
		assertEquals(frame().getWidth(), shown().getWidth());
	}

	@Test
	public void cropRatiosFollowLabels() {
		tool(3);
		// Index 0 is a placeholder so the array lines up with llArr; the loop starts at 1. The
		// last ratio clicked is 4/5, which is why the saved crop is 0.8.
		float[] ratio = {0, 1, 2 / 3f, 3 / 2f, 3 / 4f, 3 / 5f, 4 / 5f};
		assertEquals(7, act.llArr.size());
		for (int i = 1; i < 7; i++) {
			click(act.llArr.get(i));
			RectF r = act.croppedView.getActualCropRect();
			assertEquals("ratio " + i, ratio[i], r.width() / r.height(), 0.01);
		}
		click(act.ivBtnNext);
		assertEquals(0.8f, act.bitmap.getWidth() / (float) act.bitmap.getHeight(), 0.01);
	}

	@Test
	public void cropBackKeepsPhoto() {
		tool(3);
		click(act.ivBtnBack);
		click(act.ivBtnNext);
		Bitmap saved = BitmapFactory.decodeFile(out.getPath());
		assertEquals(200, saved.getWidth());
		assertEquals(100, saved.getHeight());
	}

	@Test
	public void orientationRotatesAndFlips() {
		tool(4);
		// Turning left moves the blue right half to the top.
		click(act.btnLeftRotate);
		click(act.ivBtnNext);
		assertEquals(100, act.bitmap.getWidth());
		assertEquals(BLUE, act.bitmap.getPixel(50, 20));
		// A vertical flip then puts red back on top and blue at the bottom.
		tool(4);
		click(act.btnVerticalFlip);
		click(act.ivBtnNext);
		assertEquals(RED, act.bitmap.getPixel(50, 20));
		assertEquals(BLUE, act.bitmap.getPixel(50, 180));
		Bitmap kept = act.bitmap;
		// Rotating and flipping, then pressing Back, must keep the same bitmap object and show the
		// photo view again.
		tool(4);
		click(act.btnRightRotate);
		click(act.btnHorizantalFlip);
		click(act.ivBtnBack);
		assertSame(kept, act.bitmap);
		assertEquals(View.VISIBLE, act.ivImgPhoto.getVisibility());
	}

	@Test
	public void seekBarReleaseChangesPhoto() throws Exception {
		tool(5);
		release(act.sbContrast, 1);
		// Releasing the bar at its right end gives this pixel value, and Next keeps it.
		assertEquals(0xffff6464, shown().getPixel(10, 10));
		click(act.ivBtnNext);
		assertEquals(0xffff6464, act.bitmap.getPixel(10, 10));
		// Tool 7 also uses sbContrast. Releasing at 0 and then pressing Back must leave the
		// committed pixel unchanged.
		tool(7);
		release(act.sbContrast, 0);
		click(act.ivBtnBack);
		assertEquals(0xffff6464, act.bitmap.getPixel(10, 10));
		assertEquals(100, act.sbContrast.getMax());
	}

	@Test
	public void drawBurnsInAndEraserClears() {
		tool(0);
		assertEquals(7, act.llStroke.size());
		assertEquals(7, act.llColor.size());
		// Picks stroke 6 and colour 3 and draws a 280 px line at y 150.
		click(act.llStroke.get(6));
		click(act.llColor.get(3));
		drag(act.drawView, 20, 150, 300, 150);
		// Colour 0 is then drawn over the left part of the line, so that part shows the red photo
		// again after Next.
		click(act.llColor.get(0));
		drag(act.drawView, 20, 150, 120, 150);
		click(act.ivBtnNext);
		int green = act.getResources().getColor(com.ralvonia.smartess.video.maker.R.color.draw_grennlight);
		// A point 25 px below the line is still green, so the stroke drawn with stroke 6 is thick.
		assertEquals(green, act.bitmap.getPixel(250, 175));
		assertEquals(RED, act.bitmap.getPixel(70, 150));
	}

	@Test
	public void textAddEditStyleDragAndBurnIn() {
		tool(1);
		click(act.btnAddText);
		act.edText.setText("X");
		click(act.ivBtnTxtApply);
		// Deleting the only text must leave the list empty.
		click(act.btnDeleteText);
		assertEquals(0, act.pictureView.text_objects.size());
		click(act.btnAddText);
		act.edText.setText("Hi");
		click(act.ivBtnTxtApply);
		DragableMultilineTextObject o = act.pictureView.text_objects.get(0);
		click(act.btnFontText);
		assertEquals(6, act.lvFont.getCount());
		// Font row 2 must change both the object's paint and the shared typeface in Utils.
		act.lvFont.performItemClick(act.lvFont.getChildAt(2), 2, 2);
		assertNotSame(android.graphics.Typeface.SANS_SERIF, o.mTextPaint.getTypeface());
		assertNotSame(android.graphics.Typeface.DEFAULT, Utils.getTypeface(act));
		click(act.btnColorText);
		// Accepting the colour dialog as it opens leaves the text blue.
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(BLUE, o.mTextPaint.getColor());
		frame();
		int cx = o.tempRect.centerX(), cy = o.tempRect.centerY();
		// Starts at the text's centre and offsets the end so that text_x lands on 20.
		drag(act.pictureView, cx, cy, cx - o.text_x + 20, cy - o.text_y + 15);
		assertEquals(20, o.text_x);
		frame();
		// Dragging from the point (twidth, theight) outward by 30 px must enlarge the text past
		// size 80.
		drag(act.pictureView, o.twidth, o.theight, o.twidth + 30, o.theight + 30);
		assertTrue(o.textSize > 80);
		click(act.btnEditText);
		assertEquals("Hi", act.edText.getText().toString());
		act.edText.setText("Ho");
		click(act.ivBtnTxtApply);
		assertEquals("Ho", o.typeString);
		click(act.ivBtnNext);
		int blue = 0;
		// Counts blue pixels in the top-left 160x90 area after burn-in; more than 100 are
		// expected.
		for (int x = 0; x < 160; x++) for (int y = 0; y < 90; y++) if (act.bitmap.getPixel(x, y) == BLUE) blue++;
		assertTrue(blue > 100);
	}

	@Test
	public void editOffersTheTextJustAdded() {
		tool(1);
		click(act.btnAddText);
		act.edText.setText("Hi");
		click(act.ivBtnTxtApply);
		click(act.btnEditText);
		assertEquals("Hi", act.edText.getText().toString());
	}

	@Test
	public void removeObjectKeepsHeadAndDropsSelection() {
		// Builds a text view directly, without the activity's tool flow, to test list handling.
		DrawText d = new DrawText(act);
		for (int i = 0; i < 5; i++) d.addText();
		DragableMultilineTextObject first = d.text_objects.get(0);
		// After removing index 1 and then calling removeText, one object is left and it is still
		// the first one.
		d.removeObject(1);
		d.removeText();
		assertEquals(1, d.text_objects.size());
		assertSame(first, d.text_objects.get(0));
	}

	@Test
	public void longTextWrapsAtRightEdge() {
		// The canvas is twice the 600 px width that both objects are given, so any text drawn past
		// 600 would show in the right half.
		Bitmap b = Bitmap.createBitmap(1200, 400, Bitmap.Config.ARGB_8888);
		DragableMultilineTextObject o = new DragableMultilineTextObject(act, 600, 400);
		EditDragableMultilineTextObject e = new EditDragableMultilineTextObject(act, 600, 400);
		o.typeString = e.typeString = "Hello Hello";
		o.draw(new Canvas(b));
		e.draw(new Canvas(b));
		Bitmap empty = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		assertFalse(Bitmap.createBitmap(b, 0, 0, 600, 400).sameAs(empty));
		// An empty right half shows that "Hello Hello" wrapped inside the 600 px width.
		assertTrue(Bitmap.createBitmap(b, 600, 0, 600, 400).sameAs(empty));
	}

	@Test
	public void focusKeepsAreaSharpAndBlursRest() {
		tool(8);
		click(act.btnBlurCir);
		click(act.btnBlurRect);
		Rect r = act.drawcircle.focusRect;
		assertEquals(100, r.width());
		// The rect's left edge follows the drag and ends at 110.
		drag(act.flmat, 50, r.centerY(), 160, r.centerY());
		assertEquals(110, r.left);
		int inY = r.centerY(), outY = r.bottom + 20;
		click(act.ivBtnNext);
		assertEquals(5, act.flImgEditor.getChildCount());
		// Inside the moved rect the blue channel stays below 30; 20 px below it, the blur raises
		// blue above 40.
		assertTrue(Color.blue(act.bitmap.getPixel(157, inY)) < 30);
		assertTrue(Color.blue(act.bitmap.getPixel(157, outY)) > 40);
	}
}
