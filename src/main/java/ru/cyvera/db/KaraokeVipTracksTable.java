/*
 * Reads and updates the karaoke_tracks_vip table in the same way as the regular tracks table.
 * Every method builds its own DataBaseHelper. The search cursor releases it when the cursor is
 * closed; the other two methods close the database before returning. The favorite flag is stored
 * per row as 1 or 0 and counted against a fixed limit of seven.
 */
package ru.cyvera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class KaraokeVipTracksTable {
	public static final String TABLE_NAME = "karaoke_tracks_vip";
	public static final String COLUMN_ID = "karaoke_id";
	public static final String COLUMN_NAME = "title";
	public static final String COLUMN_AUTHOR = "author";
	public static final String COLUMN_SEARCH_TEXT = "searchtext";
	public static final String COLUMN_LOCALE = "locale";
	public static final String COLUMN_BACK_VOCAL = "back_vocal";
	public static final String COLUMN_IS_FAVORITE = "favorite";

	private Context mContext;

	private final int FAVORITES_LIMIT = 7;

	public KaraokeVipTracksTable(Context context) {
		mContext = context;
	}

	/**
	 * orderBy and where are inserted as raw SQL; orderBy must not be empty. The caller closes the
	 * returned cursor, which closes the database too.
	 */
	public Cursor getAllCursor(String orderBy, String searchQuery, String where) {
		DataBaseHelper mDbHelper = new DataBaseHelper(mContext);
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		assert db != null;
		// Starting with 1=1 lets the search and caller clauses each be added with a leading and.
		String whereFull = " WHERE 1=1 ";
		if (!TextUtils.isEmpty(searchQuery)) {
			// Lowercases the query and doubles single quotes, so O'Neil becomes o''neil inside
			// like '%o''neil%', matched against searchtext or karaoke_id.
			String escapedParam = escapeParam(searchQuery.toLowerCase());
			whereFull += " and (" + COLUMN_SEARCH_TEXT + " like '%"
					+ escapedParam + "%' or " + COLUMN_ID + " like '%"
					+ escapedParam + "%' " + " ) ";
		}

		if (!TextUtils.isEmpty(where)) {
			whereFull += " and " + where;
		}
		// Adds karaoke_id again as _id in front of all columns, the name CursorAdapter requires.
		String query = "select " + COLUMN_ID + " _id," + "* from "
				+ KaraokeVipTracksTable.TABLE_NAME + " " + whereFull
				+ " order by " + orderBy;
		Cursor cursor = db.rawQuery(query, null);
		// Overriding close ties the helper's lifetime to the cursor.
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
			// ContentValues stores true as 1 and false as 0.
			cv.put(COLUMN_IS_FAVORITE, isFavorite);
			assert db != null;
			// Rows are matched by the bound id, and an unknown id updates nothing.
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
			// count(*) always returns one row, so moveToFirst succeeds even with no favorites.
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			// Equality, not at-least: a count of 8 reports false.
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
