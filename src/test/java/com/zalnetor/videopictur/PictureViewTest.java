/*
 * Robolectric tests of the picture-picking screen. setUp clears the app folders, registers
 * MediaLibrary, starts the player, writes three small JPEG captures into the temporary folder plus
 * one picture already kept, then opens PictureView with the intent that the player's edit menu
 * item started. The grid is populated, so tests tap cells by position, read each cell's background
 * drawable to see the selection, and press the save control. They then check the kept files, the
 * temporary folder, the media inserts, the toast and whether the screen closes.
 */
package com.zalnetor.videopictur;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PictureViewTest {
	private MediaLibrary library;
	private PictureView pictureView;
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		// The folders persist between tests within a run, so each test starts by emptying them.
		VideoToPictureTest.deleteAppFolder();
		// Registered before any activity starts, so that the media inserts made on save are
		// recorded.
		library = MediaLibrary.register();
		// Starting the player creates the two folders that writePicture writes into.
		VideoToPicture player = Robolectric.buildActivity(VideoToPicture.class).setup().get();
		// Trois captures dans le dossier temporaire, et une image déjà gardée.
		writePicture(Constantes.FOLDER_APP_TMP + "Picture_000002.jpg", 20);
		// The captures are written out of order, so the grid's order has to come from sorting.
		writePicture(Constantes.FOLDER_APP_TMP + "Picture_000001.jpg", 10);
		writePicture(Constantes.FOLDER_APP_TMP + "Picture_000003.jpg", 30);
		// A kept Picture_000001 already exists, so saving has to pick the next free names.
		writePicture(Constantes.FOLDER_APP + "Picture_000001.jpg", 40);

		// The edit menu item starts PictureView; the test builds the activity from that same
		// intent.
		shadowOf(player).clickMenuItem(R.id.menuEdit);
		Intent intent = shadowOf(player).getNextStartedActivity();
		pictureView = Robolectric.buildActivity(PictureView.class, intent).setup().get();
		grid = pictureView.findViewById(R.id.gridview);
		// Grid children exist only once populated, and getChildAt below relies on that.
		shadowOf(grid).populateItems();
	}

	/**
	 * Each width gives the picture different bytes, so a copied file can be matched to its source.
	 */
	private static void writePicture(String path, int width) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 85, out);
		out.close();
	}

	private void tap(int position) {
		// Passes the view, position and id that the grid's item click listener receives; the id
		// equals the position, as in ImageAdapter.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	private int backgroundOf(int position) {
		// Gives the drawable resource that the background was made from, which is how a selected
		// cell is told apart.
		return shadowOf(grid.getChildAt(position).getBackground()).getCreatedFromResId();
	}

	/**
	 * The save control is found as the grid parent's second child, so a change in the layout's
	 * order changes what this clicks.
	 */
	private void clickSave() {
		((ViewGroup) grid.getParent()).getChildAt(1).performClick();
	}

	private static String[] tmpFiles() {
		// Counts every entry in the temporary folder, files and folders alike.
		return new File(Constantes.FOLDER_APP_TMP).list();
	}

	@Test
	public void gridShowsTheCapturesAndATapTogglesTheSelection() {
		// Only the three captures appear; the picture already kept is not in the grid.
		assertEquals(3, grid.getChildCount());
		// Sorted order puts 000001 first even though it was written second.
		assertEquals(Constantes.FOLDER_APP_TMP + "Picture_000001.jpg", grid.getAdapter().getItem(0));
		assertEquals(Constantes.FOLDER_APP_TMP + "Picture_000003.jpg", grid.getAdapter().getItem(2));
		assertEquals(R.drawable.img_border_null, backgroundOf(1));

		tap(1);
		assertEquals(R.drawable.img_border, backgroundOf(1));
		tap(1);
		assertEquals(R.drawable.img_border_null, backgroundOf(1));
	}

	@Test
	public void saveKeepsTheSelectedPicturesUnderTheNextFreeNames() throws Exception {
		// Read before saving, since a successful save empties the temporary folder.
		byte[] first = Files.readAllBytes(new File(Constantes.FOLDER_APP_TMP + "Picture_000001.jpg").toPath());
		byte[] third = Files.readAllBytes(new File(Constantes.FOLDER_APP_TMP + "Picture_000003.jpg").toPath());
		// Selects cells 0 and 2, which are Picture_000001 and Picture_000003.
		tap(0);
		tap(2);
		clickSave();

		// With 000001 already kept, the selected pictures take the next free numbers in grid
		// order: 000001 becomes 000002 and 000003 stays 000003.
		String kept2 = Constantes.FOLDER_APP + "Picture_000002.jpg";
		String kept3 = Constantes.FOLDER_APP + "Picture_000003.jpg";
		assertArrayEquals(first, Files.readAllBytes(new File(kept2).toPath()));
		assertArrayEquals(third, Files.readAllBytes(new File(kept3).toPath()));
		// The unselected 000002 is gone as well: a successful save empties the whole temporary
		// folder.
		assertEquals(0, tmpFiles().length);
		// There is one media insert per kept file, into the external images uri, carrying its path
		// and the JPEG type.
		assertEquals(2, library.inserted.size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, library.insertedInto.get(0));
		assertEquals(kept2, library.inserted.get(0).getAsString(MediaStore.Images.Media.DATA));
		assertEquals("image/jpeg", library.inserted.get(0).getAsString(MediaStore.Images.Media.MIME_TYPE));
		assertEquals(kept3, library.inserted.get(1).getAsString(MediaStore.Images.Media.DATA));
		assertEquals("Pictures saved !", ShadowToast.getTextOfLatestToast());
		assertTrue(pictureView.isFinishing());
	}

	@Test
	public void aFailedCopyKeepsTheTemporaryPictures() {
		// La capture choisie a disparu du dossier temporaire avant l'enregistrement.
		new File(Constantes.FOLDER_APP_TMP + "Picture_000002.jpg").delete();
		// The grid was filled in setUp, so cell 1 still shows the capture that was just deleted.
		tap(1);
		clickSave();

		// The two other captures stay because the copy failed, and nothing is sent to the media
		// library.
		assertEquals(2, tmpFiles().length);
		assertEquals(0, library.inserted.size());
		assertEquals("Some pictures could not be saved, they stay in the temporary folder.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveWithNoneSelectedAsksFirst() {
		// With nothing selected, saving first asks for confirmation.
		clickSave();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative answer keeps all three captures and leaves the screen open.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(3, tmpFiles().length);
		assertFalse(pictureView.isFinishing());

		// The positive answer empties the temporary folder without keeping anything new: the
		// existing kept picture stays and no insert is made.
		clickSave();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, tmpFiles().length);
		assertTrue(new File(Constantes.FOLDER_APP + "Picture_000001.jpg").exists());
		assertEquals(0, library.inserted.size());
		assertTrue(pictureView.isFinishing());
	}
}
