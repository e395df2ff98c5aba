/*
 * Robolectric tests of the AlbumArrange screen, driven as a user would drive it. setUp registers a
 * MediaStore stub and writes four two-colour photos, and open puts their content URIs in the
 * static list Final_Selected_Image and starts the activity. Each test then drags grid cells, taps
 * mode buttons, returns editor results or presses Next. It reads the outcome back from that list
 * and from files in the app's tmp folder: previews named crop_<mode>… and frames named
 * frame_0000<n>.jpg. settle and until pump the main looper, so background work and its
 * onPostExecute finish before assertions run.
 */
package com.ralvonia.smartess.video.maker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.TestMedia;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import dorsafen.slideshow.maker.SlideshowMakerActivity;
import stubs.MediaStoreProvider;

import static com.ralvonia.smartess.video.maker.newalbum.Extend.Final_Selected_Image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumArrangeTest {

	String a, b, c, d;
	AlbumArrange act;
	DynamicGridView grid;
	File tmp;

	@Before
	public void setUp() throws Exception {
		// The list is static and outlives a test, so it is emptied here; otherwise open would add
		// to the previous test's URIs.
		Final_Selected_Image.clear();
		// The stub must be registered before uri queries it for the photos written below.
		MediaStoreProvider.register();
		// The shapes matter: a is wide (400x200), b is tall (200x400), c and d are square, and the
		// frame tests check the bands each shape gets.
		a = uri(TestMedia.photo("DCIM/Camera", "a.jpg", 400, 200));
		b = uri(TestMedia.photo("DCIM/Camera", "b.jpg", 200, 400));
		c = uri(TestMedia.photo("Pictures/Trips", "c.jpg", 300, 300));
		d = uri(TestMedia.photo("Pictures/Trips", "d.jpg", 300, 300));
		tmp = new File(TestMedia.appDir(), "tmp");
	}

	/**
	 * ImageLoader is a process-wide singleton, so it is torn down both before and after each test;
	 * otherwise one test's configuration would leak into the next.
	 */
	@Before
	@After
	public void resetImageLoader() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/**
	 * Finds the stub's row for the file's absolute path and appends its _id to
	 * EXTERNAL_CONTENT_URI, the same string form the shared list holds.
	 */
	static String uri(File f) {
		try (Cursor cur = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, "_data=?",
				new String[] {f.getAbsolutePath()}, null)) {
			cur.moveToFirst();
			return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + cur.getLong(0);
		}
	}

	/**
	 * Polls up to 600 times, sleeping 20 ms of real time and advancing 50 ms of looper time each
	 * round, so it gives up after about 12 s real or 30 s simulated, then fails on the final
	 * assert.
	 */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * The closing assert needs one crop_original preview per photo, so every test starts only
	 * after the activity's preview work is done.
	 */
	void open(String... picked) throws Exception {
		Final_Selected_Image.addAll(Arrays.asList(picked));
		// as AlbumNew's Next sends it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumArrange.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ActivityController<AlbumArrange> ctl = Robolectric.buildActivity(AlbumArrange.class, intent);
		act = ctl.setup().get();
		grid = (DynamicGridView) act.findViewById(R.id.dynamic_grid);
		settle();
		assertEquals(picked.length, previews("original"));
	}

	/** Waits for the AsyncTasks queued so far, and their onPostExecute. */
	static void settle() throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one at a time in queue order, so this marker runs only after
		// every earlier task's doInBackground; the idle below then delivers their posted results.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		until(done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	int previews(String mode) {
		// list() gives null when tmp does not exist yet, which counts as zero previews.
		String[] names = tmp.list();
		int n = 0;
		for (int i = 0; names != null && i < names.length; i++) {
			n += names[i].startsWith("crop_" + mode) ? 1 : 0;
		}
		return n;
	}

	void touch(int action, int cell) {
		// getLeft and getTop are relative to the grid, which matches the coordinates
		// dispatchTouchEvent expects, so the event lands on the cell's centre.
		View v = grid.getChildAt(cell);
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getLeft() + v.getWidth() / 2f,
				v.getTop() + v.getHeight() / 2f, 0));
	}

	void drag(int from, int to) throws Exception {
		// A photo shown during the long press lays the grid out again and un-presses the cell.
		until(() -> IntStream.range(0, grid.getChildCount()).allMatch(i -> cell(i).getDrawable() != null));
		touch(MotionEvent.ACTION_DOWN, from);
		// A second of looper time passes the long-press timeout, which puts the grid in edit mode
		// before the move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(grid.isEditMode());
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean square(ImageView v) {
		Drawable shown = v.getDrawable();
		return shown != null && shown.getIntrinsicWidth() == shown.getIntrinsicHeight();
	}

	ImageView cell(int i) {
		return (ImageView) grid.getChildAt(i);
	}

	/**
	 * The name pads n to five digits only for single-digit n, which covers the three frames these
	 * tests produce.
	 */
	Bitmap frame(int n) {
		return BitmapFactory.decodeFile(new File(tmp, "frame_0000" + n + ".jpg").getPath());
	}

	/**
	 * Alpha is ignored and the three channel differences are summed; a total under 40 allows for
	 * JPEG shifting the colours.
	 */
	static void assertColor(int expected, int actual) {
		int diff = Math.abs(Color.red(expected) - Color.red(actual))
				+ Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), diff < 40);
	}

	void next() throws Exception {
		act.findViewById(R.id.ivBtnNext).performClick();
		until(() -> shadowOf(act).peekNextStartedActivity() != null);
	}

	/**
	 * Dropping cell 0 on cell 2 turns a, b, c into b, c, a: the dragged photo takes the drop index
	 * and the photos between shift left. The second half checks that, with the grid left in edit
	 * mode, the Back button only leaves edit mode and the screen stays open.
	 */
	@Test
	public void longPressAndDropMovesThePhotoAndBackLeavesDragModeFirst() throws Exception {
		open(a, b, c);
		drag(0, 2);
		assertEquals(Arrays.asList(b, c, a), Final_Selected_Image);
		assertFalse(grid.isEditMode());

		touch(MotionEvent.ACTION_DOWN, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_CANCEL, 1);
		act.findViewById(R.id.ivBtnBack).performClick();
		assertFalse(grid.isEditMode());
		assertFalse(act.isFinishing());
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	@Test
	public void dropOnAnEarlierCellShiftsTheOnesBetween() throws Exception {
		open(a, b, c, d);
		drag(3, 1);
		assertEquals(Arrays.asList(a, d, b, c), Final_Selected_Image);
	}

	@Test
	public void modesRedoThePreviewsAndTheirScaleType() throws Exception {
		open(a, b);
		act.findViewById(R.id.imgbtn_sqaure).performClick();
		until(() -> previews("square") == 2);
		// the cells show the square previews, not the photos
		until(() -> square(cell(0)) && square(cell(1)));
		assertEquals(ImageView.ScaleType.FIT_XY, cell(0).getScaleType());

		act.findViewById(R.id.lnr_original).performClick();
		until(() -> cell(0).getScaleType() == ImageView.ScaleType.CENTER_INSIDE);
		act.findViewById(R.id.btn_options).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.txt_crop).performClick();
		until(() -> cell(0).getScaleType() == ImageView.ScaleType.FIT_XY);
		// The crop option in the options popup switches the cells back to FIT_XY and leaves
		// imageMode at 1.
		assertEquals(1, AlbumArrange.imageMode);
	}

	@Test
	public void savedEditReplacesTheEntryWithItsMediaStoreUri() throws Exception {
		open(a, b);
		cell(1).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(act).getNextStartedActivityForResult();
		assertEquals("com.ralvonia.smartess.video.maker.image.editor.pakage.ImageEditorActivity",
				edit.intent.getComponent().getClassName());
		assertEquals(b, edit.intent.getStringExtra("imguri"));
		File out = new File(edit.intent.getStringExtra("output"));

		// A cancelled edit leaves the list as it was; only RESULT_OK, after the output file
		// exists, swaps entry 1 for that file's MediaStore URI.
		shadowOf(act).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList(a, b), Final_Selected_Image);

		TestMedia.photo(out, 100, 50, Color.GREEN, Color.GREEN);
		shadowOf(act).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
		assertEquals(Arrays.asList(a, uri(out)), Final_Selected_Image);
		// Waits for any AsyncTask the result queued, so it finishes inside this test.
		settle();
	}

	@Test
	public void nextWritesLetterboxedFramesThenOpensTheSlideshow() throws Exception {
		open(a, b);
		next();
		assertEquals(SlideshowMakerActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Two photos give three frames, numbered 0 to 2.
		assertFalse(new File(tmp, "frame_00003.jpg").exists());
		for (int n = 0; n < 3; n++) {
			assertEquals(640, frame(n).getWidth());
			assertEquals(640, frame(n).getHeight());
		}
		// wide photo: bands above and below
		Bitmap wide = frame(1);
		// Photo a (400x200) fits 640 wide as 640x320, centred from y 160 to 480, so y 100 is band.
		// x 100 falls in the red half and x 540 in the blue half.
		assertColor(Color.BLACK, wide.getPixel(320, 100));
		assertColor(Color.RED, wide.getPixel(100, 320));
		assertColor(Color.BLUE, wide.getPixel(540, 320));
		assertColor(Color.BLACK, frame(0).getPixel(320, 100));
		// tall photo: bands left and right
		Bitmap tall = frame(2);
		// Photo b (200x400) fits as 320x640, centred from x 160 to 480, so x 100 is band, x 200 is
		// red and x 440 is blue.
		assertColor(Color.BLACK, tall.getPixel(100, 320));
		assertColor(Color.RED, tall.getPixel(200, 320));
		assertColor(Color.BLUE, tall.getPixel(440, 320));
	}

	@Test
	public void aPhotoGoneBeforeNextIsLeftOutAndTheRunEnds() throws Exception {
		// b is deleted after open has made its preview, so only Next finds it gone; frames 0 to 2
		// still exist and there is no frame 3.
		open(a, b, c);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/b.jpg").delete());
		next();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(new File(tmp, "frame_00002.jpg").exists());
		assertFalse(new File(tmp, "frame_00003.jpg").exists());
	}

	@Test
	public void squareFramesAreScreenWideCentreCrops() throws Exception {
		open(a, b);
		act.findViewById(R.id.imgbtn_sqaure).performClick();
		next();
		int side = Resources.getSystem().getDisplayMetrics().widthPixels;
		Bitmap wide = frame(1), tall = frame(2);
		assertEquals(side, wide.getWidth());
		assertEquals(side, wide.getHeight());
		assertEquals(side, tall.getWidth());
		// Centre crops keep the red left half and the blue right half at every row, so the corner
		// pixels of the tall frame are enough to tell the halves apart.
		assertColor(Color.RED, wide.getPixel(10, side / 2));
		assertColor(Color.BLUE, wide.getPixel(side - 10, side / 2));
		assertColor(Color.RED, tall.getPixel(10, 10));
		assertColor(Color.BLUE, tall.getPixel(side - 10, side - 10));
	}

	@Test
	public void nextWithOnePhotoOnlyToasts() throws Exception {
		open(a);
		act.findViewById(R.id.ivBtnNext).performClick();
		// Two seconds of looper time let any delayed work run, so the asserts below show that
		// nothing was started or written.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Select At Least 2 Images..", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
		assertFalse(new File(tmp, "frame_00001.jpg").exists());
	}
}
