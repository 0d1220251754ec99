/*
 * Robolectric tests of the video-selection screen as it is reached from the player. setUp
 * registers MediaLibrary with two video rows and starts the player. openSelector sets the storage
 * state, clicks the player's select menu item and builds VideoSelector from the intent that the
 * player started for a result. Tests inspect the list rows, tap a row or select it with keys, then
 * use returnToPlayer to hand the result back and check what the VideoView was told to play. The
 * last test covers removed storage and a provider that throws.
 */
package com.zalnetor.videopictur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoSelectorTest {
	private MediaLibrary library;
	private VideoToPicture player;

	@Before
	public void setUp() {
		library = MediaLibrary.register();
		// Every query returns the rows in this order, so list position 0 is Holidays; 3723456 ms
		// shows as 01:02:03 and 65000 ms as 00:01:05.
		library.rows.add(video(7, "Holidays", 3723456, "/sdcard/DCIM/holidays.mp4"));
		library.rows.add(video(3, "Birthday", 65000, "/sdcard/DCIM/birthday.mp4"));
		player = Robolectric.buildActivity(VideoToPicture.class).setup().get();
	}

	/**
	 * Only these four columns are filled; any other projected column reads back as null from
	 * MediaLibrary.
	 */
	private static ContentValues video(long id, String title, int durationMs, String path) {
		ContentValues row = new ContentValues();
		row.put(MediaStore.Video.Media._ID, id);
		row.put(MediaStore.Video.Media.TITLE, title);
		row.put(MediaStore.Video.Media.DURATION, durationMs);
		row.put(MediaStore.Video.Media.DATA, path);
		return row;
	}

	/** Opens the selector from the player's menu, as the user does. */
	private ActivityController<VideoSelector> openSelector(String storageState) {
		// Set before the selector is built, since the storage check runs during its setup.
		ShadowEnvironment.setExternalStorageState(storageState);
		shadowOf(player).clickMenuItem(R.id.menuSelectVideo);
		// The selector is built from the player's own intent, so it sees exactly what the player
		// sent.
		Intent intent = shadowOf(player).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(VideoSelector.class, intent).setup();
	}

	/** Hands the selector's result back to the player, as the system does when it closes. */
	private void returnToPlayer(Activity selector) {
		// Robolectric finds the pending request by comparing intents with filterEquals, which
		// ignores extras, so naming the same activity is enough.
		Intent request = new Intent(player, VideoSelector.class);
		shadowOf(player).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
	}

	@Test
	public void listsTheVideosAndHandsTheTappedOneToThePlayer() {
		VideoSelector selector = openSelector(Environment.MEDIA_MOUNTED).get();
		ListView list = selector.getListView();
		// Creates the row views so that getChildAt works.
		shadowOf(list).populateItems();

		// The selector asks for the most recently modified videos first.
		assertEquals(MediaStore.Video.Media.DATE_MODIFIED + " DESC", library.lastSortOrder);
		assertEquals(2, list.getChildCount());
		View first = list.getChildAt(0);
		assertEquals("Holidays", ((TextView) first.findViewById(R.id.row_title)).getText().toString());
		assertEquals("01:02:03", ((TextView) first.findViewById(R.id.row_duration)).getText().toString());
		assertEquals("00:01:05", ((TextView) list.getChildAt(1).findViewById(R.id.row_duration)).getText().toString());
		// Sans vignette dans la librairie, la ligne montre l'image backscreen (gris foncé uni).
		Bitmap icon = ((BitmapDrawable) ((ImageView) first.findViewById(R.id.row_icon)).getDrawable()).getBitmap();
		// A dark grey centre pixel is taken as the sign of the placeholder image.
		assertEquals(0xFF424242, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));

		// Tapping row 0 sets RESULT_OK with the path of the first library row.
		shadowOf(list).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		assertEquals("/sdcard/DCIM/holidays.mp4", shadowOf(selector).getResultIntent().getStringExtra("videoPath"));

		returnToPlayer(selector);
		VideoView videoView = player.findViewById(R.id.surface_view);
		// The player turns the plain path into a file uri.
		assertEquals("file:///sdcard/DCIM/holidays.mp4", shadowOf(videoView).getVideoURIString());
	}

	@Test
	public void enterHandsTheRowSelectedWithTheKeyboard() {
		// Twenty extra rows make the list longer than the screen, so moving down has to scroll.
		for (int i = 0; i < 20; i++) library.rows.add(video(100 + i, "Clip " + i, 1000, "/sdcard/DCIM/clip" + i + ".mp4"));
		VideoSelector selector = openSelector(Environment.MEDIA_MOUNTED).get();
		ListView list = selector.getListView();
		list.requestFocus();
		// Descendre au-delà des lignes visibles fait défiler la liste, qui dessine la ligne suivante.
		for (int i = list.getChildCount(); i > 0; i--) press(list, KeyEvent.KEYCODE_DPAD_DOWN);
		press(list, KeyEvent.KEYCODE_ENTER);

		// The expected path is read from whichever row ended up selected, so the test does not
		// depend on how many rows fit on the screen.
		String selected = library.rows.get(list.getSelectedItemPosition()).getAsString(MediaStore.Video.Media.DATA);
		assertEquals(selected, shadowOf(selector).getResultIntent().getStringExtra("videoPath"));
	}

	private static void press(View view, int keyCode) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// Lets the main looper run the selection and scrolling that the keys posted.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void backHandsNoVideo() {
		VideoSelector selector = openSelector(Environment.MEDIA_MOUNTED).get();
		// Back sets a result whose videoPath is the empty string.
		selector.onBackPressed();

		assertEquals("", shadowOf(selector).getResultIntent().getStringExtra("videoPath"));
		returnToPlayer(selector);
		// An empty path leaves the player with no video set.
		assertNull(shadowOf((VideoView) player.findViewById(R.id.surface_view)).getVideoURIString());
	}

	@Test
	public void unmountedOrDeniedLibraryGivesNoList() {
		// With storage removed, the selector shows a toast, builds no list and never queries the
		// library.
		VideoSelector selector = openSelector(Environment.MEDIA_REMOVED).get();

		assertEquals("No SD Card mounted", ShadowToast.getTextOfLatestToast());
		assertNull(selector.findViewById(android.R.id.list));
		assertNull(library.lastSortOrder);

		// denied makes the next query throw SecurityException; the selector still shows a list,
		// with no rows.
		library.denied = true;
		selector = openSelector(Environment.MEDIA_MOUNTED).get();
		assertEquals(0, selector.getListView().getCount());
	}
}
