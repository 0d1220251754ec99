/*
 * Tests call register() before starting an activity, so that the app's content resolver calls on
 * the media authority reach this provider. They preload rows or set denied beforehand, and
 * afterwards read lastSortOrder, insertedInto and inserted to check what the app asked for.
 */
package com.zalnetor.videopictur;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's media library for the tests, under the authority "media": Robolectric's own refuses
 * the _data column that the app writes. It answers queries from the rows that a test gives, or
 * refuses them once denied, and records inserts.
 */
public class MediaLibrary extends ContentProvider {
	/**
	 * Every query returns all of these rows in list order, whatever the uri, selection or
	 * arguments.
	 */
	final List<ContentValues> rows = new ArrayList<ContentValues>();
	final List<Uri> insertedInto = new ArrayList<Uri>();
	final List<ContentValues> inserted = new ArrayList<ContentValues>();
	/**
	 * Stays null until a query that is not denied, which lets a test show that no query was made.
	 */
	String lastSortOrder;
	boolean denied;

	static MediaLibrary register() {
		return Robolectric.setupContentProvider(MediaLibrary.class, "media");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Checked before lastSortOrder is set, so a denied query leaves that field unchanged.
		if (denied) throw new SecurityException("Permission Denial: reading the media library");
		lastSortOrder = sortOrder;
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : rows) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// A column that the row lacks comes out as null.
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		insertedInto.add(uri);
		inserted.add(values);
		// The new id is the running insert count, so ids go 1, 2, 3 across all uris.
		return ContentUris.withAppendedId(uri, inserted.size());
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
