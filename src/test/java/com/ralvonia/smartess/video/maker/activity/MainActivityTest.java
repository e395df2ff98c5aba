/*
 * Tests MainActivity's start-up work on the app folder: it removes leftover temp folders and frame
 * files, copies bundled music and themes, and copies themes again only when the version changes.
 * Other tests cover resume resetting the static selection state, the toolbar share and more-apps
 * intents, the create button, and the back-to-exit flow together with the exit screen's buttons.
 * start() builds the activity and then waits for its background work before the tests look at the
 * disk.
 */
package com.ralvonia.smartess.video.maker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.TestMedia;
import com.ralvonia.smartess.video.maker.utils.PreferenceManager;
import com.ralvonia.smartess.video.maker.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.MediaStoreProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	File app, themes;

	@Before
	public void setUp() {
		MediaStoreProvider.register();
		app = TestMedia.appDir();
		themes = new File(app, "Themes");
	}

	private ActivityController<MainActivity> start() throws InterruptedException {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so once this no-op counts down, every
		// task queued before it has finished. The 30 s bound makes a stuck task fail the test
		// instead of hanging it.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		// Idling the main looper delivers any results that the background tasks posted back.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void setsUpFoldersAndCopiesAssets() throws Exception {
		// frame.png in VideoMaker, the app's tmp tree and an external temp folder are all expected
		// to be gone after start-up.
		File frame = TestMedia.photo("VideoMaker", "frame.png", 8, 8);
		File tmp = new File(app, "tmp/a/b.jpg");
		File temp = new File(Environment.getExternalStorageDirectory(), "temp/x.txt");
		tmp.getParentFile().mkdirs();
		temp.getParentFile().mkdirs();
		assertTrue(tmp.createNewFile() && temp.createNewFile());
		start();
		assertFalse(frame.exists() || new File(app, "tmp").exists() || temp.getParentFile().exists());
		String[] music = new File(app, "music").list();
		Arrays.sort(music);
		assertArrayEquals(new String[] {"tone_a440.mp3", "tone_c523.mp3"}, music);
		String[] theme = themes.list();
		Arrays.sort(theme);
		assertArrayEquals(new String[] {".nomedia", "n_classic_blue.png", "n_party_pink.png",
				"n_thumb_classic_blue.png", "n_thumb_party_pink.png"}, theme);
	}

	@Test
	public void themesCopiedAgainOnNewVersionOnly() throws Exception {
		start();
		File old = new File(themes, "old.png");
		File blue = new File(themes, "n_classic_blue.png");
		// On a second start with the same version, the Themes folder is left alone: the extra file
		// stays and the deleted theme is not restored.
		assertTrue(old.createNewFile() && blue.delete());
		start();
		assertTrue(old.exists());
		assertFalse(blue.exists());
		// Raising versionCode to 2 in the shadow package manager makes the next start clear
		// Themes, copy it again with .nomedia, and store version 2.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.versionCode = 2;
		start();
		assertFalse(old.exists());
		assertTrue(blue.exists() && new File(themes, ".nomedia").exists());
		assertEquals(2, PreferenceManager.getVersion());
	}

	@Test
	public void musicCopiedUnlessTwoFilesThere() throws Exception {
		File music = new File(app, "music");
		music.mkdirs();
		assertTrue(new File(music, "a.mp3").createNewFile() && new File(music, "b.mp3").createNewFile());
		start();
		assertEquals(2, music.list().length);
		assertTrue(new File(music, "b.mp3").delete());
		start();
		assertEquals(3, music.list().length);
	}

	@Test
	public void resumeResetsSelection() throws Exception {
		ActivityController<MainActivity> c = start();
		c.pause();
		// A null entry is enough to make the list non-empty for the reset check.
		Utils.selectImageList.add(null);
		Utils.cropSelection.add(1);
		PreferenceManager.setisMusic(true);
		c.resume();
		assertTrue(Utils.selectImageList.isEmpty() && Utils.cropSelection.isEmpty());
		assertFalse(PreferenceManager.getisMusic());
	}

	@Test
	public void menuShareAndMoreApps() throws Exception {
		MainActivity main = start().get();
		Toolbar bar = main.mToolBar;
		bar.getMenu().performIdentifierAction(R.id.share_app, 0);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.ralvonia.smartess.video.maker"));
		bar.getMenu().performIdentifierAction(R.id.more_app, 0);
		Intent more = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertTrue(more.getDataString().startsWith("https://play.google.com/store/apps/developer"));
	}

	@Test
	public void createButtonOpensPhotoPicker() throws Exception {
		MainActivity main = start().get();
		main.ivBtnCreate.performClick();
		assertEquals(AlbumNew.class.getName(), started(main));
	}

	@Test
	public void backOpensExitScreen() throws Exception {
		MainActivity main = start().get();
		main.onBackPressed();
		assertEquals(Activity_Exit.class.getName(), started(main));
		assertTrue(main.isFinishing());

		// Each button finishes the exit screen, so every case gets a fresh one. Yes closes with
		// nothing started, while No and back both return to MainActivity.
		Activity_Exit exit = Robolectric.buildActivity(Activity_Exit.class).setup().get();
		exit.btnYes.performClick();
		assertTrue(exit.isFinishing());
		assertNull(shadowOf(exit).getNextStartedActivity());
		exit = Robolectric.buildActivity(Activity_Exit.class).setup().get();
		exit.btnNo.performClick();
		assertEquals(MainActivity.class.getName(), started(exit));
		assertTrue(exit.isFinishing());
		exit = Robolectric.buildActivity(Activity_Exit.class).setup().get();
		exit.onBackPressed();
		assertEquals(MainActivity.class.getName(), started(exit));
	}
}
