/*
 * Tests VideoViewActivity on a one-second red clip that ffmpeg writes into the app's Square
 * folder. The tests cover orientation chosen from the path, seek bar and time labels following
 * playback, the share and delete menu items, back to main, and the promo grid of other apps. Setup
 * registers MediaStoreProvider and starts offline, and online() switches the shadow
 * ConnectivityManager's active network. open() points the activity at a local PromoServer when one
 * is running, and drain() waits for queued AsyncTasks.
 */
package com.ralvonia.smartess.video.maker.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.TestMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.MediaStoreProvider;
import stubs.PromoServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {
	File video;
	PromoServer server;

	@Before
	public void setUp() throws Exception {
		MediaStoreProvider.register();
		video = new File(TestMedia.appDir(), "Square/trip.mp4");
		video.getParentFile().mkdirs();
		TestMedia.ffmpeg("-f", "lavfi", "-i", "color=c=red:s=64x64:d=1", "-pix_fmt", "yuv420p", video.getPath());
		online(false);
	}

	@After
	public void tearDown() {
		if (server != null) server.stop();
	}

	private void online(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the activity reads as offline.
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private VideoViewActivity open(String path) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
				.putExtra("videourl", path).putExtra("fromactivity", "main");
		ActivityController<VideoViewActivity> c = Robolectric.buildActivity(VideoViewActivity.class, in);
		// Set before setup() so that onCreate already sees the local server's URL.
		if (server != null) c.get().link = server.url();
		return c.setup().get();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void playsWithSeekBarAndTimes() throws Exception {
		VideoViewActivity a = open(video.getPath());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		ShadowVideoView player = shadowOf(a.videoview);
		assertEquals(video.getPath(), player.getVideoPath());
		MediaPlayer mp = new MediaPlayer();
		// The shadow player needs media info for the path: 65000 ms long with no preparation
		// delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
				new ShadowMediaPlayer.MediaInfo(65000, 0));
		mp.setDataSource(video.getPath());
		mp.prepare();
		// The prepared callback is fired by hand, which gives the bar a max of 65000 and the right
		// label "01:05" (65 s is 1 min 5 s).
		player.getOnPreparedListener().onPrepared(mp);
		assertEquals(65000, a.seekVideo.getMax());
		assertEquals("01:05", a.tvSeekRight.getText().toString());

		a.ivBtnPreview.performClick();
		assertTrue(a.videoview.isPlaying());
		a.videoview.seekTo(3200);
		// 150 ms lets the periodic update copy position 3200 to the bar, shown as "00:03".
		idle(150);
		assertEquals(3200, a.seekVideo.getProgress());
		assertEquals("00:03", a.tvSeekLeft.getText().toString());
		a.ivBtnPreview.performClick();
		assertFalse(a.videoview.isPlaying());
		// While paused the bar stays at 3200 after a seek to 5000, so updates only run during
		// playback.
		a.videoview.seekTo(5000);
		idle(300);
		assertEquals(3200, a.seekVideo.getProgress());

		a.ivBtnPreview.performClick();
		// Completion resets the bar and left label to zero and leaves the video at 100 ms.
		player.getOnCompletionListener().onCompletion(mp);
		assertEquals(0, a.seekVideo.getProgress());
		assertEquals("00:00", a.tvSeekLeft.getText().toString());
		assertEquals(100, a.videoview.getCurrentPosition());

		// A tap at 90% of the bar's width lands above 50000 of 65000, and the video and left label
		// must follow the same value.
		int x = a.seekVideo.getWidth() * 9 / 10, y = a.seekVideo.getHeight() / 2;
		a.seekVideo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		a.seekVideo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		int at = a.seekVideo.getProgress();
		assertTrue(at > 50000);
		assertEquals(at, a.videoview.getCurrentPosition());
		assertEquals(VideoViewActivity.formatTimeUnit(at), a.tvSeekLeft.getText().toString());
	}

	@Test
	public void orientationFromPath() {
		String dir = TestMedia.appDir().getPath();
		// A Landscape or Portrait folder wins over the name, so Portrait/b_l stays portrait.
		// Outside those folders a _l or _p suffix decides.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, open(dir + "/Landscape/a.mp4").getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, open(dir + "/Portrait/b_l.mp4").getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, open("/x/clip_l.mp4").getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, open("/x/clip_p.mp4").getRequestedOrientation());
	}

	@Test
	public void shareSendsVideo() {
		VideoViewActivity a = open(video.getPath());
		a.mToolBar.getMenu().performIdentifierAction(R.id.action_share, 0);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("video/*", share.getType());
		assertEquals(Uri.fromFile(video), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private int rows(Context c) {
		try (Cursor cur = c.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				null, null, null, null)) {
			return cur.getCount();
		}
	}

	@Test
	public void deleteRemovesVideoAndReturnsToMain() {
		VideoViewActivity a = open(video.getPath());
		assertEquals(1, rows(a));
		a.mToolBar.getMenu().performIdentifierAction(R.id.action_delete, 0);
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(0.025f, ask.getWindow().getAttributes().horizontalMargin, 0.001f); // 8 dp of 320 px
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle(0) runs the posted delete at once, while the hand-off to main comes only after 1900
		// to 2100 ms.
		idle(0);
		assertFalse(video.exists());
		idle(1900);
		assertNull(shadowOf(a).getNextStartedActivity());
		idle(200);
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(a.isFinishing());
		// The media store row goes away along with the file.
		assertEquals(0, rows(a));
	}

	@Test
	public void backReturnsToMain() {
		VideoViewActivity a = open(video.getPath());
		a.ivBtnBack.performClick();
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/**
	 * Same barrier as in MainActivityTest: a no-op on the serial executor, then 100 ms of looper
	 * time for results.
	 */
	private static void drain() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		idle(100);
	}

	@Test
	public void promoLinksShowTwoOtherAppsWhenOnline() throws Exception {
		server = PromoServer.start();
		VideoViewActivity a = open(video.getPath());
		// Offline, the server is never asked and the link layout stays hidden.
		drain();
		assertNull(server.lastPackageName());
		assertEquals(View.GONE, a.findViewById(R.id.link_layout).getVisibility());

		online(true);
		a = open(video.getPath());
		drain();
		// Online, the request carries this app's package name. The three entries exclude this app,
		// and the grid shows two different apps.
		assertEquals(a.getPackageName(), server.lastPackageName());
		assertEquals(3, a.front_page_link_first_arrary_data.size());
		GridView grid = (GridView) a.findViewById(R.id.bottom_gridview);
		assertEquals(2, grid.getCount());
		ExitItem.AllLinkData first = (ExitItem.AllLinkData) grid.getItemAtPosition(0);
		ExitItem.AllLinkData second = (ExitItem.AllLinkData) grid.getItemAtPosition(1);
		for (ExitItem.AllLinkData d : a.front_page_link_first_arrary_data) {
			assertNotEquals(a.getPackageName(), d.getPkgName());
		}
		assertNotEquals(first.getPkgName(), second.getPkgName());
		for (int i = 0; i < 2; i++) {
			TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.bottom_name);
			assertEquals(((ExitItem.AllLinkData) grid.getItemAtPosition(i)).getAppName(), name.getText().toString());
			// Each name's measured text width must fit in its view, so no label is cut off.
			assertTrue(name.getText() + " is cut", name.getWidth() >= name.getPaint().measureText(name.getText().toString()));
		}
		// Clicking the second cell opens its store page by package id.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("market://details?id=" + second.getPkgName(),
				shadowOf(a).getNextStartedActivity().getDataString());
	}
}
