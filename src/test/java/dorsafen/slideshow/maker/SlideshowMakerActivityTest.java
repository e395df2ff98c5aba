/*
 * Robolectric tests for the slideshow activity, covering slide timing, preview playback, music
 * trimming, filters, themes and video export. setUp writes four 128x128 frames into tmp and
 * selects three image URIs. Helpers classify pixel colours, run the preview task by task, pick
 * music through the audio list activity, and export by pressing Save and waiting for the viewer
 * launch to be scheduled. Encoded files are checked with the external ffmpeg and ffprobe tools.
 */
package dorsafen.slideshow.maker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvonia.smartess.video.maker.R;
import com.ralvonia.smartess.video.maker.TestMedia;
import com.ralvonia.smartess.video.maker.activity.AudioSelectActivity;
import com.ralvonia.smartess.video.maker.newalbum.Extend;
import com.ralvonia.smartess.video.maker.utils.PreferenceManager;
import com.ralvonia.smartess.video.maker.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import stubs.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlideshowMakerActivityTest {
	File app, tmp;
	SlideshowMakerActivity a;

	@Before
	public void setUp() throws Exception {
		MediaStoreProvider.register();
		app = TestMedia.appDir();
		tmp = new File(app, "tmp");
		// Frame colours in file order; frames are named frame_00000.jpg and up.
		int[] colors = { Color.RED, Color.RED, Color.GREEN, Color.BLUE };
		Extend.Final_Selected_Image.clear();
		for (int i = 0; i < 4; i++) {
			TestMedia.photo(new File(tmp, String.format("frame_%05d.jpg", i)), 128, 128, colors[i], colors[i]);
			Extend.Final_Selected_Image.add("content://media/external/images/media/" + i);
		}
		// Removing the first URI leaves three selections, which matches the "3 Slides" title.
		Extend.Final_Selected_Image.remove(0);
		TestMedia.photo(new File(tmp, "crop_0_square.jpg"), 32, 32, Color.RED, Color.RED);
		// These statics survive between tests. The back test expects the activity to return them
		// to exactly these values.
		Utils.filterIndex = -1;
		Utils.themeName = null;
	}

	void open() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SlideshowMakerActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		a = Robolectric.buildActivity(SlideshowMakerActivity.class, in).setup().get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	View v(int id) {
		return a.findViewById(id);
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	void click(int id) {
		v(id).performClick();
		idle();
	}

	int icon(int id) {
		return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
	}

	/** The main colour of a pixel: R, G, B, K (grey) or ? */
	static char hue(int c) {
		int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
		// Channels within 25 of each other count as grey. Otherwise one channel must lead both
		// others by more than 60, or the result is '?'.
		if (Math.abs(r - g) < 25 && Math.abs(g - b) < 25)
			return 'K';
		return r > g + 60 && r > b + 60 ? 'R' : g > r + 60 && g > b + 60 ? 'G' : b > r + 60 && b > g + 60 ? 'B' : '?';
	}

	Bitmap preview() {
		return ((BitmapDrawable) ((ImageView) v(R.id.ivPreview)).getDrawable()).getBitmap();
	}

	/** Centre and corner colours of the preview. */
	String previewHues() {
		Bitmap b = preview();
		return "" + hue(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)) + hue(b.getPixel(1, 1));
	}

	/** Runs the preview until it stops, giving each slide shown and the ms since the start. */
	String play() {
		v(R.id.ivBtnPreview).performClick();
		long t0 = SystemClock.uptimeMillis();
		StringBuilder shown = new StringBuilder();
		char last = 0;
		// Runs one looper task at a time until the play button stops showing pause, with a cap of
		// 5000 tasks.
		for (int n = 0; n < 5000 && icon(R.id.ivBtnPreview) == R.drawable.preview_pause; n++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			if (previewHues().charAt(0) != last) {
				last = previewHues().charAt(0);
				// Logs the centre colour each time it changes, with the time rounded to whole
				// seconds. For example, 1990 ms becomes (1990+50)/1000*1000 = 2000.
				shown.append(last).append((SystemClock.uptimeMillis() - t0 + 50) / 1000 * 1000).append(' ');
			}
		}
		return shown.toString().trim();
	}

	void copyThemes() throws Exception {
		File themes = new File(app, "Themes");
		themes.mkdirs();
		// Themes are copied from assets into app/Themes next to a .nomedia file before the
		// activity opens.
		new File(themes, ".nomedia").createNewFile();
		for (String name : RuntimeEnvironment.getApplication().getAssets().list("themes")) {
			try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("themes/" + name)) {
				Files.copy(in, new File(themes, name).toPath());
			}
		}
	}

	File song(String name, int seconds) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "Music/" + name + ".mp3");
		f.getParentFile().mkdirs();
		TestMedia.ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, f.getPath());
		// ShadowMediaPlayer has no real decoder, so the song's length in ms is registered for its
		// path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
		return f;
	}

	/** Add music: picks a row of the audio list and hands its result back. */
	Intent addMusic(int row) {
		click(R.id.ivBtnAddMusic);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(AudioSelectActivity.class.getName(), pick.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(AudioSelectActivity.class, pick).setup().get();
		idle();
		RecyclerView rv = (RecyclerView) list.findViewById(R.id.rvMusicList);
		// The audio list must show both songs; the caller picks one by row.
		assertEquals(2, rv.getChildCount());
		rv.getChildAt(row).findViewById(R.id.rlGridCell).performClick();
		assertTrue(list.isFinishing());
		Intent result = shadowOf(list).getResultIntent();
		// Feeds the list's result back to the slideshow activity as if the picker had returned.
		shadowOf(a).receiveResult(pick, shadowOf(list).getResultCode(), result);
		idle();
		return result;
	}

	/** The thumb of the listed theme with that label, or null. */
	View themeCard(String label) {
		RecyclerView list = (RecyclerView) v(R.id.recyclerView);
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.tvCard)).getText().toString().equals(label))
				return list.getChildAt(i).findViewById(R.id.ivCard);
		return null;
	}

	void drag(View bar, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp and use y 10, which lies inside the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 10, 0));
	}

	/** Next, then Save with the name; waits for the encoding, never past the viewer's start. */
	File export(String name) throws Exception {
		click(R.id.ivBtnNext);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.edStoryName)).setText(name);
		d.findViewById(R.id.tvSave).performClick();
		// Polls up to 1200 times at 50 ms while encoding runs, until the runnable that opens the
		// viewer is posted.
		for (int n = 0; n < 1200 && !a.handler.hasCallbacks(a.runnable); n++) {
			Thread.sleep(50);
			idle();
		}
		boolean viewerPending = a.handler.hasCallbacks(a.runnable);
		// Measures how far ahead of now the last scheduled task is; it must be exactly 2000 ms.
		long delay = shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
		// Removed before the asserts so the viewer never starts, which is why no started activity
		// is expected.
		a.handler.removeCallbacks(a.runnable);
		assertTrue(viewerPending);
		assertEquals(2000, delay);
		assertNull(shadowOf(a).getNextStartedActivity());
		return new File(app, "Square/" + name + ".mp4");
	}

	/** ffprobe's codec_type,duration lines of the streams. */
	static String probe(File video) throws Exception {
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,duration",
				"-of", "csv=p=0", video.getPath()).start();
		// Joins the csv lines with spaces, for example "video,7.500000 audio,5.000000".
		return new String(p.getInputStream().readAllBytes()).trim().replace('\n', ' ');
	}

	@Test
	public void opensWithTheFramesInTmp() {
		open();
		assertEquals("Create Video (3 Slides)", text(R.id.toolbar_title));
		assertEquals("3 Slides", text(R.id.tvNoofSlide));
		// Three slides at the default 2 s each give 6 seconds.
		assertEquals("6 Seconds", text(R.id.tvSlideDuration));
		assertEquals("6", text(R.id.cus_txt_seconds));
		assertEquals('R', previewHues().charAt(0));
	}

	@Test
	public void previewPlaysPausesAndEndsOnFirstSlide() {
		open();
		// The preview shows each slide for 2 s and comes back to the first slide when it stops.
		assertEquals("R0 G2000 B4000 R6000", play());
		assertEquals(R.drawable.preview_play, icon(R.id.ivBtnPreview));

		v(R.id.ivBtnPreview).performClick();
		for (int n = 0; n < 5000 && previewHues().charAt(0) != 'G'; n++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		click(R.id.ivBtnPreview);
		assertEquals(R.drawable.preview_play, icon(R.id.ivBtnPreview));
		assertEquals('G', previewHues().charAt(0));
		// Pausing on the green slide and playing again starts from that slide.
		assertEquals("G0 B2000 R4000", play());
	}

	@Test
	public void slideTimeButtonsAndBarUpdateTheTotals() {
		open();
		click(R.id.imgbtn_second);
		assertEquals(View.VISIBLE, v(R.id.SlideDetail).getVisibility());
		click(R.id.ivBtnIncrement);
		assertEquals("3", text(R.id.tvSlideCount));
		// Increment raises each slide to 3 s: 3 slides × 3 = 9.
		assertEquals("9 Seconds", text(R.id.tvSlideDuration));
		assertEquals("9", text(R.id.cus_txt_seconds));
		click(R.id.ivBtnDecrement);
		click(R.id.ivBtnDecrement);
		assertEquals("1", text(R.id.tvSlideCount));
		assertEquals("3 Seconds", text(R.id.tvSlideDuration));
		assertEquals("3", text(R.id.cus_txt_seconds));
		((SeekBar) v(R.id.seekslideincrese)).setProgress(4);
		assertEquals("5", text(R.id.tvSlideCount));
		assertEquals("5", text(R.id.tvSlideCountDesc_Interval));
		assertEquals("15 Seconds", text(R.id.tvSlideDuration));
		assertEquals("15", text(R.id.cus_txt_seconds));
	}

	@Test
	public void slideTimeStaysWithin1And99() {
		open();
		click(R.id.ivBtnDecrement);
		click(R.id.ivBtnDecrement);
		assertEquals("Minimum value Exceed.", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(R.id.tvSlideCount));
		for (int i = 1; i < 99; i++)
			click(R.id.ivBtnIncrement);
		assertEquals("99", text(R.id.tvSlideCount));
		// The 98 increments showed no toast; the only one so far is the minimum warning.
		assertEquals(1, ShadowToast.shownToastCount());
		click(R.id.ivBtnIncrement);
		assertEquals("Maximum value Exceed.", ShadowToast.getTextOfLatestToast());
		assertEquals("99", text(R.id.tvSlideCount));
		// 99 s per slide × 3 slides = 297.
		assertEquals("297 Seconds", text(R.id.tvSlideDuration));
		SeekBar bar = (SeekBar) v(R.id.seekslideincrese);
		// The SeekBar clamps progress past its end, giving 15 s; negative progress clamps to 1 s.
		bar.setProgress(20);
		assertEquals("15", text(R.id.tvSlideCount));
		bar.setProgress(-3);
		assertEquals("1", text(R.id.tvSlideCount));
	}

	@Test
	public void slideTimeChangeStopsThePreviewAndPlayStartsItAgain() {
		open();
		v(R.id.ivBtnPreview).performClick();
		for (int n = 0; n < 5000 && previewHues().charAt(0) != 'G'; n++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		click(R.id.ivBtnIncrement);
		assertEquals(R.drawable.preview_play, icon(R.id.ivBtnPreview));
		assertEquals('R', previewHues().charAt(0));
		// Changing the slide time mid-play stops the preview at the first slide, and the next play
		// uses 3 s slides.
		assertEquals("R0 G3000 B6000 R9000", play());
	}

	@Test
	public void musicIsPickedTrimmedPlayedAndCleared() throws Exception {
		File b = song("b_song", 10);
		song("a_tune", 3);
		open();
		// The list puts a_tune in row 0 and b_song in row 1.
		Intent picked = addMusic(1);
		assertEquals(b.getPath(), picked.getStringExtra("audiopath"));
		assertEquals("b_song", picked.getStringExtra("audioname"));
		assertEquals(View.VISIBLE, v(R.id.MusicView).getVisibility());
		assertEquals("b_song", text(R.id.tvMusicTitle));
		assertEquals("00:00", text(R.id.tvSeekLeft));
		assertEquals("00:10", text(R.id.tvSeekRight));

		View bar = v(R.id.seekMusic);
		// Moving the left thumb to the middle of a 10 s song trims the start to 5 s. Moving the
		// right thumb from the end to three quarters puts the end between 7 and 8 s.
		drag(bar, 0, bar.getWidth() / 2);
		drag(bar, bar.getWidth(), bar.getWidth() * 3 / 4);
		int right = a.seekMusic.getRightProgress();
		assertTrue(right > 7000 && right < 8000);
		assertEquals("00:05", text(R.id.tvSeekLeft));
		assertEquals("00:0" + right / 1000, text(R.id.tvSeekRight));

		click(R.id.ivBtnMusicPlay);
		assertEquals(R.drawable.btn_music_pause, icon(R.id.ivBtnMusicPlay));
		assertTrue(a.mPlayer.isPlaying());
		assertEquals(5000, a.mPlayer.getCurrentPosition());
		// After 4 s of looper time the player must have stopped at the right trim point, within
		// 100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(a.mPlayer.isPlaying());
		int at = a.mPlayer.getCurrentPosition();
		assertTrue(at >= right && at < right + 100);
		// Dragging the left thumb past the right one stops it at the right thumb's value.
		drag(bar, bar.getWidth() / 2, bar.getWidth());
		assertEquals(right, a.seekMusic.getLeftProgress());

		click(R.id.ivBtnMusicClear);
		assertEquals(View.GONE, v(R.id.MusicView).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.ivBtnAddMusic).getVisibility());
		assertNull(a.mPlayer);
		addMusic(0);
		click(R.id.ivBtnBack);
		assertTrue(a.isFinishing());
		// Leaving after a song was picked again still clears the music preference.
		assertFalse(PreferenceManager.getisMusic());
	}

	@Test
	public void filterStripShowsTenFiltersAndAppliesOne() {
		open();
		click(R.id.imgbtn_filter);
		ViewGroup strip = (ViewGroup) v(R.id.llHSView);
		assertEquals(View.VISIBLE, v(R.id.llBottomView).getVisibility());
		String names = "";
		for (int i = 0; i < strip.getChildCount(); i++)
			names += ((TextView) strip.getChildAt(i).findViewById(R.id.tvTitle)).getText() + " ";
		// Ten filters are listed in this order; index 1 is Grayscale.
		assertEquals("Original Grayscale Gradient Solarise Sepia Diffuse Exposure Posterise Noisy Rescale ", names);

		strip.getChildAt(1).findViewById(R.id.llThumb).performClick();
		idle();
		assertEquals('K', previewHues().charAt(0));
		assertEquals(10, strip.getChildCount());
		// Only the selected title takes the highlight colour; all others use the grey one.
		for (int i = 0; i < 10; i++)
			assertEquals(i == 1 ? Color.parseColor("#f96a1b") : Color.parseColor("#808080"),
					((TextView) strip.getChildAt(i).findViewById(R.id.tvTitle)).getCurrentTextColor());

		click(R.id.ivBtnCleraFilter);
		assertEquals(View.GONE, v(R.id.llBottomView).getVisibility());
		// Clearing the filter hides the panel and empties the strip. Reopening rebuilds exactly 10
		// entries, without duplicates, even after a Back.
		assertEquals(0, strip.getChildCount());
		click(R.id.imgbtn_filter);
		assertEquals(10, strip.getChildCount());
		click(R.id.ivBtnBack);
		click(R.id.imgbtn_filter);
		assertEquals(10, strip.getChildCount());
	}

	@Test
	public void themeListShowsThemesAndOneGoesOverTheFirstSlide() throws Exception {
		copyThemes();
		open();
		click(R.id.imgbtn_theme);
		assertEquals(View.VISIBLE, v(R.id.recyclerView).getVisibility());
		assertEquals(2, ((RecyclerView) v(R.id.recyclerView)).getChildCount());
		assertNotNull(themeCard("Classic blue"));
		assertNotNull(themeCard("Party pink"));
		// The first character is the centre colour and the second is the corner colour.
		assertEquals("RR", previewHues());
		themeCard("Classic blue").performClick();
		idle();
		// The theme draws blue at the corner while the slide's red stays in the centre, and its
		// file URI is stored in Utils.themeName.
		assertEquals("RB", previewHues());
		assertEquals("file://" + new File(app, "Themes/n_classic_blue.png"), Utils.themeName);
	}

	@Test
	public void createVideoRefusesEmptyAndExistingNamesThenEncodesTheSlides() throws Exception {
		open();
		click(R.id.ivBtnNext);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(0.025f, d.getWindow().getAttributes().horizontalMargin, 0.001f); // 8 dp of 320 px
		TextView name = (TextView) d.findViewById(R.id.edStoryName);
		name.setText("");
		d.findViewById(R.id.tvSave).performClick();
		assertEquals("Please Enter Video Name.", ShadowToast.getTextOfLatestToast());
		new File(app, "Square").mkdirs();
		new File(app, "Square/old.mp4").createNewFile();
		name.setText("old");
		d.findViewById(R.id.tvSave).performClick();
		// An existing Square/old.mp4 blocks the name and keeps the dialog open.
		assertEquals("Story Name Already Exist.", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		d.dismiss();

		File out = export("trip");
		assertEquals(out.getPath(), a.outputPath);
		assertEquals("video,7.500000", probe(out));
		// Export empties tmp, including crop_0_square.jpg, and registers the video with the media
		// scanner.
		assertEquals(0, tmp.list().length);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));
	}

	@Test
	public void filteredAndThemedFramesAreWrittenToTheAppFolderAndEncoded() throws Exception {
		copyThemes();
		open();
		click(R.id.imgbtn_filter);
		((ViewGroup) v(R.id.llHSView)).getChildAt(1).findViewById(R.id.llThumb).performClick();
		click(R.id.imgbtn_theme);
		themeCard("Classic blue").performClick();
		File out = export("grey");
		File first = new File(app, "first.png");
		TestMedia.ffmpeg("-i", out.getPath(), "-frames:v", "1", first.getPath());
		Bitmap b = BitmapFactory.decodeFile(first.getPath());
		// The first encoded frame keeps the grayscale filter in the centre and the theme's blue at
		// the corner.
		assertEquals('K', hue(b.getPixel(64, 64)));
		assertEquals('B', hue(b.getPixel(2, 2)));
		first.delete();
		assertEquals(0, tmp.list().length);
		// Only these folders remain in the app folder, so no intermediate frames are left behind.
		assertEquals("[Square, Themes, tmp]", Arrays.toString(sorted(app.list())));
	}

	static String[] sorted(String[] names) {
		Arrays.sort(names);
		return names;
	}

	@Test
	public void musicStartsAtTheLeftTrimPoint() throws Exception {
		song("b_song", 10);
		song("a_tune", 3);
		open();
		addMusic(1);
		View bar = v(R.id.seekMusic);
		drag(bar, 0, bar.getWidth() / 2);
		click(R.id.ivBtnIncrement);
		// With a 5 s left trim and 3 s slides, the audio stream is the remaining 5 s of the 10 s
		// song.
		assertEquals("video,11.500000 audio,5.000000", probe(export("trimmed")));
	}

	@Test
	public void musicLongerThanTheSlidesEndsWithThem() throws Exception {
		song("b_song", 10);
		song("a_tune", 3);
		open();
		addMusic(1);
		// The 10 s song is cut to the video's length.
		assertEquals("video,7.500000 audio,7.500000", probe(export("cut")));
	}

	@Test
	public void musicShorterThanTheSlidesKeepsEverySlide() throws Exception {
		song("b_song", 10);
		song("a_tune", 3);
		open();
		addMusic(1);
		click(R.id.imgbtn_second);
		((SeekBar) v(R.id.seekslideincrese)).setProgress(4);
		// With 5 s slides, the video outlasts the song, so the audio stays at the full 10 s.
		assertEquals("video,19.500000 audio,10.000000", probe(export("long")));
	}

	@Test
	public void backClosesPanelsFirstThenEmptiesTmpAndLeaves() throws Exception {
		copyThemes();
		open();
		click(R.id.imgbtn_theme);
		click(R.id.ivBtnBack);
		assertEquals(View.GONE, v(R.id.recyclerView).getVisibility());
		click(R.id.imgbtn_second);
		click(R.id.ivBtnBack);
		assertEquals(View.GONE, v(R.id.SlideDetail).getVisibility());
		click(R.id.imgbtn_filter);
		((ViewGroup) v(R.id.llHSView)).getChildAt(2).findViewById(R.id.llThumb).performClick();
		// Back closes the theme list, the slide detail panel and the filter strip, one press each,
		// before it closes the activity.
		click(R.id.ivBtnBack);
		assertEquals(0, ((ViewGroup) v(R.id.llHSView)).getChildCount());
		assertFalse(a.isFinishing());

		click(R.id.ivBtnBack);
		assertTrue(a.isFinishing());
		// Leaving deletes the frames but keeps the crop file, and resets the filter index and
		// theme name.
		assertEquals("[crop_0_square.jpg]", Arrays.toString(tmp.list()));
		assertEquals(-1, Utils.filterIndex);
		assertNull(Utils.themeName);
	}
}
