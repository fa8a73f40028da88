/*
 * Reads and updates the karaoke_tracks table. Each method makes its own DataBaseHelper and closes
 * it when done. getAllCursor is the exception: it hands back a wrapped cursor whose close also
 * closes the helper. setIsFavorite writes one row's favorite flag. checkFavoritesLimit counts the
 * rows whose flag equals 1.
 */
package ru.cyvera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class KaraokeTracksTable {
	public static final String TABLE_NAME = "karaoke_tracks";
	public static final String COLUMN_ID = "karaoke_id";
	public static final String COLUMN_NAME = "title";
	public static final String COLUMN_AUTHOR = "author";
	public static final String COLUMN_SEARCH_TEXT = "searchtext";
	public static final String COLUMN_LOCALE = "locale";
	public static final String COLUMN_BACK_VOCAL = "back_vocal";
	public static final String COLUMN_IS_FAVORITE = "favorite";

	private Context mContext;

	private final int FAVORITES_LIMIT = 7;

	public KaraokeTracksTable(Context context) {
		mContext = context;
	}

	/**
	 * searchQuery is lowercased, single quotes are doubled, and the result is matched as a
	 * substring of searchtext or the id; for example, Don't becomes searchtext like '%don''t%' or
	 * karaoke_id like '%don''t%'. where is appended as raw SQL.
	 */
	public Cursor getAllCursor(String orderBy, String searchQuery, String where) {
		DataBaseHelper mDbHelper = new DataBaseHelper(mContext);
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		assert db != null;
		// The always-true start lets each optional clause begin with and.
		String whereFull = " WHERE 1=1 ";
		if (!TextUtils.isEmpty(searchQuery)) {
			String escapedParam = escapeParam(searchQuery.toLowerCase());
			whereFull += " and (" + COLUMN_SEARCH_TEXT + " like '%"
					+ escapedParam + "%' or " + COLUMN_ID + " like '%"
					+ escapedParam + "%' " + " ) ";
		}

		if (!TextUtils.isEmpty(where)) {
			whereFull += " and " + where;
		}
		// Selects the id a second time as _id, which CursorAdapter needs. The database stays open
		// until the caller closes the returned cursor, which closes it too.
		String query = "select " + COLUMN_ID + " _id," + "* from "
				+ KaraokeTracksTable.TABLE_NAME + " " + whereFull
				+ " order by " + orderBy;
		Cursor cursor = db.rawQuery(query, null);
		return new CursorWrapper(cursor) {
			@Override
			public void close() {
				super.close();
				mDbHelper.close();
			}
		};
	}
	private String escapeParam(String param) {
		return param.replace("'", "''");
	}

	public void setIsFavorite(String id, boolean isFavorite) {
		DataBaseHelper mDbHelper = new DataBaseHelper(mContext);
		SQLiteDatabase db = null;
		try {
			db = mDbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// SQLite stores the boolean as 1 or 0, which is why checkFavoritesLimit binds "1".
			cv.put(COLUMN_IS_FAVORITE, isFavorite);
			assert db != null;
			// An id that matches no row changes nothing and raises no error.
			db.update(TABLE_NAME, cv, COLUMN_ID + "=?",
					new String[] {id});

		} finally {

			if (db != null) {
				db.close();
			}
		}
	}

	public Boolean checkFavoritesLimit() {
		Cursor cursor = null;
		DataBaseHelper mDbHelper = new DataBaseHelper(mContext);
		SQLiteDatabase db = null;
		try {
			db = mDbHelper.getReadableDatabase();
			String query = "SELECT count(*) FROM " + TABLE_NAME + " where "
					+ COLUMN_IS_FAVORITE + "=?";
			assert db != null;
			cursor = db.rawQuery(query, new String[] { "1" });
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			// True only when exactly seven rows are favorites; six or eight both give false.
			return count == FAVORITES_LIMIT;
		} finally {

			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}
}
