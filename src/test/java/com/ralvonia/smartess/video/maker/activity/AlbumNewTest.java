/*
 * Robolectric tests for the photo picker AlbumNew, run over a media store that MediaStoreProvider
 * serves and TestMedia fills with generated photos. They cover the album list, the photo grid, the
 * selection strip and the back and next buttons. Setup clears the static selection list and grid
 * adapter and registers the provider. The ImageLoader singleton is destroyed both before and after
 * each test, so every activity starts with it uninitialised. A test seeds photos with photos(),
 * then open() builds the activity and waits for it to load, and small helpers read rows, cells and
 * the strip by view id.
 */
package com.ralvonia.smartess.video.maker.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.TestMedia;
import com.ralvonia.smartess.video.maker.newalbum.Extend;
import com.ralvonia.smartess.video.maker.newalbum.GridViewFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import stubs.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumNewTest {

	ActivityController<AlbumNew> controller;
	AlbumNew act;

	@Before
	public void setUp() {
		// The list is static, so it would otherwise carry one test's picks into the next.
		Extend.Final_Selected_Image.clear();
		AlbumNew.gridadapter = null; // a fresh process has no grid adapter yet
		MediaStoreProvider.register();
	}

	/**
	 * Marked both Before and After, so a loader that one activity initialised is torn down on
	 * either side of every test.
	 */
	@Before
	@After
	public void resetImageLoader() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	void open() throws Exception {
		// MainActivity's create button starts the picker with no extras
		controller = Robolectric.buildActivity(AlbumNew.class, new Intent()).setup();
		act = controller.get();
		// Either condition ends the wait: grid cells mean the photos loaded, and a toast covers
		// the empty case, where the grid stays at zero cells.
		AlbumArrangeTest.until(() -> grid().getChildCount() > 0
				|| ShadowToast.getTextOfLatestToast() != null);
	}

	/**
	 * Four photos in three folders, yet the tests expect only two albums, Camera (2) and Trips
	 * (1), so the VideoMaker folder is never listed.
	 */
	void photos() throws Exception {
		TestMedia.photo("DCIM/Camera", "a.jpg", 400, 200);
		TestMedia.photo("DCIM/Camera", "b.jpg", 200, 400);
		TestMedia.photo("Pictures/Trips", "c.jpg", 300, 300);
		TestMedia.photo("VideoMaker", "own.jpg", 300, 300);
	}

	ListView albums() {
		return (ListView) act.findViewById(R.id.listview);
	}

	GridView grid() {
		return (GridView) act.findViewById(R.id.gridView);
	}

	ViewGroup strip() {
		return (ViewGroup) act.findViewById(R.id.llHsList);
	}

	/**
	 * Renders a row as title, size and " *" when its right-mark is visible, e.g. "Camera (2) *"
	 * for the album that is open.
	 */
	String album(int i) {
		View row = albums().getChildAt(i);
		return ((TextView) row.findViewById(R.id.title_list)).getText() + " "
				+ ((TextView) row.findViewById(R.id.title_list_size)).getText()
				+ (row.findViewById(R.id.img_rightmark).getVisibility() == View.VISIBLE ? " *" : "");
	}

	boolean marked(int cell) {
		return grid().getChildAt(cell).findViewById(R.id.rev_selected).getVisibility() == View.VISIBLE;
	}

	@Test
	public void albumsShowCountsAndTheTappedOnesPhotos() throws Exception {
		photos();
		open();
		// The first album is opened on start, so the grid shows Camera's two photos.
		assertEquals(2, albums().getChildCount());
		assertEquals("Camera (2) *", album(0));
		assertEquals("Trips (1)", album(1));
		assertEquals(2, grid().getChildCount());

		// Tapping Trips moves the mark to that row and reloads the grid with its one photo.
		albums().getChildAt(1).performClick();
		AlbumArrangeTest.until(() -> grid().getChildCount() == 1);
		assertEquals("Camera (2)", album(0));
		assertEquals("Trips (1) *", album(1));
	}

	@Test
	public void noImagesToastsNoMediaRecordAndBackStillCloses() throws Exception {
		open();
		assertEquals("No Media Record Found", ShadowToast.getTextOfLatestToast());
		assertEquals(0, albums().getChildCount());
		act.findViewById(R.id.ivBtnBack).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void resumeShowsPhotosAddedMeanwhile() throws Exception {
		photos();
		open();
		// The photo is added while the activity is stopped, so only a reload on restart or resume
		// can raise Trips from 1 to 2.
		controller.pause().stop();
		TestMedia.photo("Pictures/Trips", "d.jpg", 300, 300);
		controller.restart().resume();
		AlbumArrangeTest.until(() -> "Trips (2)".equals(album(1)));
		albums().getChildAt(1).performClick();
		AlbumArrangeTest.until(() -> grid().getChildCount() == 2);
	}

	@Test
	public void resumeShowsTheFirstAlbumsPhotosAgain() throws Exception {
		photos();
		open();
		albums().getChildAt(1).performClick();
		AlbumArrangeTest.until(() -> grid().getChildCount() == 1);
		// After a full stop and resume, the picker goes back to the first album even though Trips
		// was open.
		controller.pause().stop().restart().resume();
		AlbumArrangeTest.until(() -> "Camera (2) *".equals(album(0)) && grid().getChildCount() == 2);
	}

	@Test
	public void pickOnceThenStripDeleteTakesItOut() throws Exception {
		photos();
		open();
		// Tapping the cell and then its select button still leaves a single entry, as the list
		// comparison below checks.
		grid().getChildAt(0).performClick();
		grid().getChildAt(0).findViewById(R.id.imgbtn_select).performClick();
		// Two seconds of looper time let any posted strip or grid updates run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The selection holds the grid item's URI as a string.
		String first = ((GridViewFile) grid().getItemAtPosition(0)).imgUri.toString();
		assertEquals(Arrays.asList(first), Extend.Final_Selected_Image);
		assertTrue(marked(0));
		assertEquals(1, strip().getChildCount());

		View delete = strip().getChildAt(0).findViewById(R.id.btnDelete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(Extend.Final_Selected_Image.isEmpty());
		assertEquals(0, strip().getChildCount());
		assertFalse(marked(0));
	}

	@Test
	public void nextNeedsTwoPhotosAndBackClearsTheSelection() throws Exception {
		photos();
		open();
		View next = act.findViewById(R.id.ivBtnNext);
		next.performClick();
		assertEquals("Select At Least 2 Images ...", ShadowToast.getTextOfLatestToast());
		grid().getChildAt(0).performClick();
		// Resetting the shadow toasts makes sure the second check sees a new toast and not the
		// first one again.
		ShadowToast.reset();
		next.performClick();
		assertEquals("Select At Least 2 Images ...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());

		// The second pick brings the count to two, which is the minimum that lets next start
		// AlbumArrange.
		grid().getChildAt(1).findViewById(R.id.imgbtn_select).performClick();
		next.performClick();
		assertEquals(AlbumArrange.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Back after a hand-off still empties the selection and the strip and finishes the picker.
		act.findViewById(R.id.ivBtnBack).performClick();
		assertTrue(Extend.Final_Selected_Image.isEmpty());
		assertEquals(0, strip().getChildCount());
		assertTrue(act.isFinishing());
	}
}
