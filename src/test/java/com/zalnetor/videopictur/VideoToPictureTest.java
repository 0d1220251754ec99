/*
 * Robolectric tests of the player activity. Before each test the app folders are emptied and the
 * activity starts fresh. chooseVideo goes through the menu and a faked selector result, then sets
 * a duration on the shadow VideoView and fires its prepared listener, which is when the controls
 * get set up. Tests drive the play, stop, step and seek controls and the capture menu item,
 * advance the main looper's clock so the position updates run, and read the displayed time, the
 * seek bar and the button icons.
 */
package com.zalnetor.videopictur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoToPictureTest {
	/**
	 * Never opened as a file: the shadow VideoView and the shadow frame retriever only record this
	 * path and answer for it.
	 */
	private static final String VIDEO = "/sdcard/DCIM/clip.mp4";

	private VideoToPicture activity;
	private VideoView videoView;
	private TextView currentPos;
	private ImageButton btnPlay;

	/** Constantes' folders keep the first test's path for the whole run: each test empties them. */
	static void deleteAppFolder() {
		File tmp = new File(Constantes.FOLDER_APP_TMP);
		for (File folder : new File[] { tmp, new File(Constantes.FOLDER_APP) }) {
			File[] files = folder.listFiles();
			// files is null when the folder does not exist yet, as before the first launch.
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
			// The folder itself is removed too, so the next launch has to create it again.
			folder.delete();
		}
	}

	@Before
	public void launch() {
		// Runs before the activity starts, because the activity creates both folders at startup.
		deleteAppFolder();
		activity = Robolectric.buildActivity(VideoToPicture.class).setup().get();
		videoView = activity.findViewById(R.id.surface_view);
		currentPos = activity.findViewById(R.id.currentPos);
		btnPlay = activity.findViewById(R.id.play);
	}

	/** Picks the video through the menu and the selector's result, then prepares the player. */
	private void chooseVideo(int durationMs) {
		shadowOf(activity).clickMenuItem(R.id.menuSelectVideo);
		// The menu item has to start VideoSelector for a result.
		Intent selector = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(VideoSelector.class.getName(), selector.getComponent().getClassName());
		// This is the result that the selector would send, with the path under videoPath.
		shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("videoPath", VIDEO));
		ShadowVideoView player = shadowOf(videoView);
		// The duration is set before onPrepared because the activity reads it there, as the seek
		// bar's max shows.
		player.setDuration(durationMs);
		// Robolectric never prepares media on its own, so the callback is fired by hand with a
		// null MediaPlayer.
		player.getOnPreparedListener().onPrepared(null);
	}

	private int iconOf(ImageButton button) {
		// Reads the resource id that the button's drawable came from, so the play and pause icons
		// can be told apart.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	@Test
	public void launchCreatesTheFoldersAndShowsThePlayer() {
		assertTrue(new File(Constantes.FOLDER_APP).isDirectory());
		assertTrue(new File(Constantes.FOLDER_APP_TMP).isDirectory());
		// The step buttons and the second seek bar stay gone until a video is prepared.
		assertEquals(View.GONE, view(R.id.layoutPlusMoins).getVisibility());
		assertEquals(View.GONE, view(R.id.layoutSeekBar2).getVisibility());
		assertEquals(View.VISIBLE, videoView.getVisibility());
		ViewGroup adMob = (ViewGroup) view(R.id.layoutAdMob);
		// Exactly one banner view is added to the ad layout.
		assertEquals(1, adMob.getChildCount());
		assertTrue(adMob.getChildAt(0) instanceof AdView);
	}

	@Test
	public void chosenVideoIsLoadedAndOncePreparedShowsTheControls() {
		chooseVideo(9500);

		assertEquals(Uri.fromFile(new File(VIDEO)).toString(), shadowOf(videoView).getVideoURIString());
		// The seek bar's max is the duration in milliseconds.
		assertEquals(9500, ((SeekBar) view(R.id.seekBar1)).getMax());
		assertEquals(View.VISIBLE, view(R.id.layoutPlusMoins).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.layoutSeekBar2).getVisibility());
	}

	@Test
	public void playTogglesPlaybackAndTheEndRewinds() {
		btnPlay.performClick();
		assertFalse("no video: nothing plays", videoView.isPlaying());

		chooseVideo(5000);
		btnPlay.performClick();
		assertTrue(videoView.isPlaying());
		assertEquals(R.drawable.pause, iconOf(btnPlay));

		// seekTo moves the shadow's position; the periodic update then shows it.
		videoView.seekTo(1500);
		// Advancing the main looper by 1000 ms lets the activity's position update run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// The display includes milliseconds: 1500 ms shows as 00:00:01.500.
		assertEquals("00:00:01.500", currentPos.getText().toString());
		assertEquals(1500, ((SeekBar) view(R.id.seekBar1)).getProgress());

		btnPlay.performClick();
		assertFalse(videoView.isPlaying());
		assertEquals(R.drawable.play, iconOf(btnPlay));

		btnPlay.performClick();
		// A jump to the end while playing is noticed within 20 ms: playback stops, rewinds to 0
		// and the play icon returns.
		videoView.seekTo(5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertFalse(videoView.isPlaying());
		assertEquals(0, videoView.getCurrentPosition());
		assertEquals(R.drawable.play, iconOf(btnPlay));
	}

	@Test
	public void stopRewindsWhilePlaying() {
		chooseVideo(5000);
		btnPlay.performClick();
		videoView.seekTo(2500);
		// The stop control is taken as the play button's next sibling, so it is found by its place
		// in the layout.
		View stop = ((ViewGroup) btnPlay.getParent()).getChildAt(1);
		stop.performClick();

		assertFalse(videoView.isPlaying());
		assertEquals(0, videoView.getCurrentPosition());
		assertEquals("00:00:00:000", currentPos.getText().toString());
		assertEquals(R.drawable.play, iconOf(btnPlay));
	}

	@Test
	public void stepsMoveWholeSecondsWithinTheVideo() {
		chooseVideo(9500);
		View plus = view(R.id.btnPlus);
		View moins = view(R.id.btnMoins);

		// Steps work on whole seconds: 2750 ms truncates to second 2, so plus gives 3000 and minus
		// gives 1000.
		videoView.seekTo(2750);
		plus.performClick();
		assertEquals(3000, videoView.getCurrentPosition());
		assertEquals("00:00:03.000", currentPos.getText().toString());
		assertEquals(3000, ((SeekBar) view(R.id.seekBar1)).getProgress());

		videoView.seekTo(2750);
		moins.performClick();
		assertEquals(1000, videoView.getCurrentPosition());

		// From 9000 a step would reach 10000, past the 9500 ms duration, so the position stays.
		videoView.seekTo(9000);
		plus.performClick();
		assertEquals("never past the duration", 9000, videoView.getCurrentPosition());

		// From 500 a step down would reach -1000, so the position stays.
		videoView.seekTo(500);
		moins.performClick();
		assertEquals("never below 0", 500, videoView.getCurrentPosition());
	}

	@Test
	public void draggingTheSeekBarPausesAndSeeks() {
		chooseVideo(9500);
		btnPlay.performClick();
		SeekBar seekBar = (SeekBar) view(R.id.seekBar1);
		// Calls the listener as a user's drag would, with fromUser true.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4200, true);

		assertFalse(videoView.isPlaying());
		assertEquals(4200, videoView.getCurrentPosition());
		assertEquals("00:00:04.200", currentPos.getText().toString());
		assertEquals(R.drawable.play, iconOf(btnPlay));
	}

	@Test
	public void captureSavesTheCurrentFrameUnderTheNextFreeName() {
		// Before a video is chosen, capture only warns and writes nothing.
		shadowOf(activity).clickMenuItem(R.id.menuCut);
		assertEquals("You must select a video first.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(Constantes.FOLDER_APP_TMP).list().length);

		chooseVideo(9500);
		// The shadow retriever answers only for this path and time; frame times are in
		// microseconds, so 3000000 matches the 3000 ms position.
		ShadowMediaMetadataRetriever.addFrame(VIDEO, 3000000L, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		videoView.seekTo(3000);
		// Two captures of the same frame take successive names, 000001 and 000002.
		shadowOf(activity).clickMenuItem(R.id.menuCut);
		shadowOf(activity).clickMenuItem(R.id.menuCut);

		assertTrue(new File(Constantes.FOLDER_APP_TMP + "Picture_000001.jpg").length() > 0);
		assertTrue(new File(Constantes.FOLDER_APP_TMP + "Picture_000002.jpg").length() > 0);
		assertEquals("Picture Saved in temporary folder, don't forget to save it for real !", ShadowToast.getTextOfLatestToast());
	}
}
