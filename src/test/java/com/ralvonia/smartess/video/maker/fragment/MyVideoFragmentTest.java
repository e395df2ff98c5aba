/*
 * Tests the video list that MainActivity shows in rvAlubmPhotos. It lists videos in the app's
 * folders newest first by modified time, loads thumbnails through ImageLoader, plays and deletes
 * rows, and shows a create prompt when the list is empty. One ffmpeg clip is made per class and
 * copied into place by put() with a chosen modified time, and list() builds the activity and idles
 * the looper so the rows are bound.
 */
package com.ralvonia.smartess.video.maker.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.TestMedia;
import com.ralvonia.smartess.video.maker.activity.AlbumNew;
import com.ralvonia.smartess.video.maker.activity.MainActivity;
import com.ralvonia.smartess.video.maker.activity.VideoViewActivity;
import com.ralvonia.smartess.video.maker.adapter.VideoListAdapter;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import stubs.MediaStoreProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyVideoFragmentTest {
	static File clip;
	File older, newer, outside;

	@BeforeClass
	public static void makeClip() throws Exception {
		// A temp file deleted on exit, so the clip lives outside the scanned folders and is only
		// copied in per test.
		clip = File.createTempFile("clip", ".mp4");
		clip.deleteOnExit();
		TestMedia.ffmpeg("-f", "lavfi", "-i", "color=c=red:s=64x64:d=1", "-pix_fmt", "yuv420p", clip.getPath());
	}

	@Before
	public void setUp() {
		MediaStoreProvider.register();
		older = new File(TestMedia.appDir(), "Square/trip.mp4");
		newer = new File(TestMedia.appDir(), "Landscape/party.mp4");
		outside = new File(Environment.getExternalStorageDirectory(), "Movies/other.mp4");
	}

	private void put(File f, long modified) throws Exception {
		f.getParentFile().mkdirs();
		Files.copy(clip.toPath(), f.toPath());
		// The modified time is what orders the list.
		f.setLastModified(modified);
	}

	private MainActivity main;

	private RecyclerView list() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return (RecyclerView) main.findViewById(R.id.rvAlubmPhotos);
	}

	private View row(RecyclerView rv, int i, int id) {
		return rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
	}

	private String title(RecyclerView rv, int i) {
		return ((TextView) row(rv, i, R.id.tvVideoTitle)).getText().toString();
	}

	@Test
	public void listsAppVideosNewestFirst() throws Exception {
		put(older, 1_600_000_000_000L);
		put(newer, 1_700_000_000_000L);
		// The Movies file is the newest but lies outside the app folder, so only two rows show:
		// party (1.7e12) before trip (1.6e12).
		put(outside, 1_800_000_000_000L);
		RecyclerView rv = list();
		assertEquals(View.VISIBLE, rv.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.llCreateStroy).getVisibility());
		assertEquals(2, rv.getAdapter().getItemCount());
		assertEquals("party", title(rv, 0));
		assertEquals("trip", title(rv, 1));
		assertNotNull(shown((ImageView) row(rv, 0, R.id.ivVideoThumb)));
	}

	/** Waits for the thumbnail's load, as the screen would show it, and returns its bitmap. */
	private Bitmap shown(ImageView thumb) throws InterruptedException {
		// Polls for up to 600 × 50 ms = 30 s, idling the looper each round so the loader's display
		// step can run. Returns null if nothing arrives.
		for (int i = 0; i < 600 && thumb.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return thumb.getDrawable() == null ? null : ((BitmapDrawable) thumb.getDrawable()).getBitmap();
	}

	@Test
	public void reboundRowKeepsItsOwnThumbnail() throws Exception {
		put(older, 1_600_000_000_000L);
		put(newer, 1_700_000_000_000L);
		RecyclerView rv = list();
		Bitmap party = shown((ImageView) row(rv, 0, R.id.ivVideoThumb));
		// Every visible row is loaded first, so no other load is still pending when the race below
		// starts.
		for (int i = 1; rv.findViewHolderForAdapterPosition(i) != null; i++)
			shown((ImageView) row(rv, i, R.id.ivVideoThumb));
		VideoListAdapter adapter = (VideoListAdapter) rv.getAdapter();
		// Column 0 appended to the external video URI gives the key that trip's thumbnail is
		// cached under. Removing it forces a fresh, slow load.
		adapter.getCursor().moveToPosition(1);
		String trip = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				adapter.getCursor().getString(0)).toString();
		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		MemoryCacheUtils.removeFromCache(trip, cache);
		// A recycled holder starts loading "trip", then is rebound to "party" before that ends.
		RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
		adapter.bindViewHolder(holder, 1);
		adapter.bindViewHolder(holder, 0);
		// Once trip's bitmap reaches the cache, its stale load has finished. The holder must still
		// show party's bitmap, the very same instance.
		for (int i = 0; i < 600 && MemoryCacheUtils.findCachedBitmapsForImageUri(trip, cache).isEmpty(); i++)
			Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView thumb = (ImageView) holder.itemView.findViewById(R.id.ivVideoThumb);
		assertSame(party, ((BitmapDrawable) thumb.getDrawable()).getBitmap());
	}

	@Test
	public void recreatedScreenStillOpensPicker() {
		// After a recreate, the create button must still launch the picker.
		main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		main.findViewById(R.id.ivBtnCreate).performClick();
		assertEquals(AlbumNew.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyListShowsCreatePrompt() throws Exception {
		put(outside, 1_800_000_000_000L);
		RecyclerView rv = list();
		View prompt = main.findViewById(R.id.llCreateStroy);
		assertEquals(View.GONE, rv.getVisibility());
		assertEquals(View.VISIBLE, prompt.getVisibility());
		prompt.findViewById(R.id.ivBtnCreate).performClick();
		assertEquals(AlbumNew.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void thumbnailPlaysVideo() throws Exception {
		put(older, 1_600_000_000_000L);
		RecyclerView rv = list();
		row(rv, 0, R.id.ivVideoThumb).performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(older.getAbsolutePath(), play.getStringExtra("videourl"));
		assertEquals("main", play.getStringExtra("fromactivity"));
	}

	/**
	 * Opens the row's delete dialog, presses the given button and runs the resulting work.
	 */
	private void confirmDelete(RecyclerView rv, int i, int button) {
		row(rv, i, R.id.ivBtnDelete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int rows() {
		try (Cursor c = main.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				null, null, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void deleteRemovesFileAndRow() throws Exception {
		put(older, 1_600_000_000_000L);
		put(newer, 1_700_000_000_000L);
		RecyclerView rv = list();
		// Row 0 is the newer video, and cancelling leaves its file in place.
		confirmDelete(rv, 0, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(newer.exists());
		// 8 dp of the 320 px wide screen, as a fraction of its width.
		assertEquals(0.025f, ShadowAlertDialog.getLatestDialog().getWindow().getAttributes().horizontalMargin, 0.001f);
		confirmDelete(rv, 0, AlertDialog.BUTTON_POSITIVE);
		assertFalse(newer.exists());
		assertTrue(older.exists());
		assertEquals("Video Deleted Successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows());
		// 100 ms lets the list refresh down to the one remaining row, trip.
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertEquals(1, rv.getAdapter().getItemCount());
		assertEquals("trip", title(rv, 0));
	}

	@Test
	public void deleteOfMissingFileEmptiesList() throws Exception {
		put(older, 1_600_000_000_000L);
		RecyclerView rv = list();
		// The file is deleted behind the list's back, and confirming still removes the row and
		// shows the prompt.
		assertTrue(older.delete());
		confirmDelete(rv, 0, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, rv.getAdapter().getItemCount());
		assertEquals(View.GONE, rv.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.llCreateStroy).getVisibility());
	}
}
