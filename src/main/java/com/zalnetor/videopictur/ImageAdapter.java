/*
 * Supplies a GridView with one square ImageView per picture path held in the static list
 * lstPictures. getLstPictures only reads the temporary folder and returns a new list; it never
 * sets lstPictures, so the grid shows whatever was last assigned there. getCount, getItem and
 * getView all index that same shared list, so it must not change while the grid is showing it.
 * Each cell decodes its JPEG at reduced size every time getView runs.
 */
package com.zalnetor.videopictur;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fills PictureView's grid with the pictures of lstPictures, one scaled-down ImageView a cell.
 */
public class ImageAdapter extends BaseAdapter {
	/**
	 * Shared by every adapter instance and read on every getCount and getView call; it starts
	 * empty until something assigns it.
	 */
	public static ArrayList<String> lstPictures = new ArrayList<String>();
	private Context mContext;

	public ImageAdapter(Context c) {
		mContext = c;
	}

	/*
	 * Renvoie les chemins des images du dossier temporaire, triés par nom (Picture_000001.jpg en premier).
	 * */
	public static ArrayList<String> getLstPictures() {
		ArrayList<String> result = new ArrayList<String>();
		// listFiles gives null when the folder is missing or unreadable, and that case yields an
		// empty list rather than an exception.
		File[] files = new File(Constantes.FOLDER_APP_TMP).listFiles();
		if (files != null) {
			// File ordering compares the paths as text, so it is the zero padding in the names
			// that makes this order match the numbers; the test writes 000002, 000001, 000003 and
			// still gets 000001 first.
			Arrays.sort(files);
			for (File file : files) {
				// Subfolders are skipped, so only plain files reach the grid.
				if (file.isFile()) {
					result.add(file.getPath());
				}
			}
		}
		return result;
	}

	public int getCount() {
		return lstPictures.size();
	}

	public Object getItem(int position) {
		return lstPictures.get(position);
	}

	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			// Une cellule carrée de 100 dp ; la marge laisse voir le fond qui marque la sélection.
			float density = mContext.getResources().getDisplayMetrics().density;
			// At density 2.0 this gives 200 px cells with 12 px padding; the casts truncate any
			// fraction.
			int size = (int) (100 * density);
			int padding = (int) (6 * density);
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new GridView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(padding, padding, padding, padding);
			imageView.setBackgroundResource(R.drawable.img_border_null);
		} else {
			// A recycled cell keeps its size, padding and whatever background it last had; only
			// the bitmap is replaced below.
			imageView = (ImageView) convertView;
		}

		// Décodage au quart de la taille pour limiter la mémoire, comme les vignettes de VideoSelector.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Each dimension is divided by 4, so a 1920x1080 picture decodes to 480x270, a sixteenth
		// of the pixels.
		options.inSampleSize = 4;
		// decodeFile gives null for a missing or unreadable file, which leaves the cell without an
		// image.
		imageView.setImageBitmap(BitmapFactory.decodeFile(lstPictures.get(position), options));
		return imageView;
	}
}
