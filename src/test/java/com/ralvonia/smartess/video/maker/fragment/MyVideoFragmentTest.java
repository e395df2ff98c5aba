package com.ralvonia.smartess.video.maker.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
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
		put(outside, 1_800_000_000_000L);
		RecyclerView rv = list();
		assertEquals(View.VISIBLE, rv.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.llCreateStroy).getVisibility());
		assertEquals(2, rv.getAdapter().getItemCount());
		assertEquals("party", title(rv, 0));
		assertEquals("trip", title(rv, 1));
		ImageView thumb = (ImageView) row(rv, 0, R.id.ivVideoThumb);
		for (int i = 0; i < 600 && thumb.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(thumb.getDrawable());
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
		confirmDelete(rv, 0, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(newer.exists());
		confirmDelete(rv, 0, AlertDialog.BUTTON_POSITIVE);
		assertFalse(newer.exists());
		assertTrue(older.exists());
		assertEquals("Video Deleted Successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows());
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertEquals(1, rv.getAdapter().getItemCount());
		assertEquals("trip", title(rv, 0));
	}

	@Test
	public void deleteOfMissingFileEmptiesList() throws Exception {
		put(older, 1_600_000_000_000L);
		RecyclerView rv = list();
		assertTrue(older.delete());
		confirmDelete(rv, 0, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, rv.getAdapter().getItemCount());
		assertEquals(View.GONE, rv.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.llCreateStroy).getVisibility());
	}
}
