/*
 * Keeps an on-device SQLite file in step with a prebuilt copy bundled in the app's assets.
 * initialize opens the file at DB_PATH read-only and compares its user_version with DB_VERSION; if
 * the file is missing, cannot be opened, or has another version, it copies db/karaoke.sqlite from
 * assets over it. Instances are plain SQLiteOpenHelper objects for the same name and version with
 * empty onCreate and onUpgrade, so schema and rows come only from the asset copy. initialize must
 * therefore run before any helper opens the file, because a helper would otherwise create an empty
 * database already stamped with version 2, and the copy would then be skipped.
 */
package ru.cyvera.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.cyvera.App;
import ru.cyvera.IOUtils;

public class DataBaseHelper extends SQLiteOpenHelper {
	private final static String LOG_TAG = DataBaseHelper.class.getName();

	/**
	 * isInitialized compares the on-disk user_version with this value, so raising it makes the
	 * next initialize overwrite the existing file from assets.
	 */
	private final static int DB_VERSION = 2;
	private final static String DB_NAME = "karaoke.sqlite";
	/**
	 * Derived from App's database path at class load, so App.getInstance() must already be set
	 * when this class is first touched.
	 */
	private final static String DB_FOLDER = App.getInstance().getDatabasePath(DB_NAME).getParent() + "/";
	private final static String DB_PATH = DB_FOLDER + DB_NAME;
	private final static String DB_ASSETS_PATH = "db/" + DB_NAME;
	/**
	 * Shared by both buffered streams and the copy array.
	 */
	private final static int DB_FILES_COPY_BUFFER_SIZE = 20192;

	public static void initialize() throws Exception {
		if (!isInitialized()) {
			copyInitialDbFromAssets();
		}
	}

	private Context mContext;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Returns false when opening throws, because checkDB then stays null; the exception is only
	 * logged. For example, a file with user_version 1 gives false and is replaced.
	 */
	private static boolean isInitialized() {
		SQLiteDatabase checkDB = null;
		Boolean correctVersion = false;

		try {
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null,
					SQLiteDatabase.OPEN_READONLY);
			correctVersion = checkDB.getVersion() == DB_VERSION;
		} catch (SQLiteException e) {
			Log.w(LOG_TAG, e.getMessage());
		} finally {
			if (checkDB != null) {
				checkDB.close();
			}
		}
		return checkDB != null && correctVersion;
	}

	/**
	 * FileOutputStream truncates DB_PATH, so any rows written since the last copy are lost.
	 */
	private static void copyInitialDbFromAssets() throws Exception {
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			Context context = App.getInstance().getApplicationContext();
			inputStream = new BufferedInputStream(context.getAssets().open(
					DB_ASSETS_PATH), DB_FILES_COPY_BUFFER_SIZE);
			File directory = new File(DB_FOLDER);
			if (!directory.exists()) {
				directory.mkdir();
			}
			outputStream = new BufferedOutputStream(new FileOutputStream(
					DB_PATH), DB_FILES_COPY_BUFFER_SIZE);

			byte[] buffer = new byte[DB_FILES_COPY_BUFFER_SIZE];
			int length;
			// read returns -1 at end of stream, which ends the loop.
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}

			// These closes sit inside the try so that write errors surface as exceptions; the
			// finally calls cover paths where an exception skipped them.
			outputStream.flush();
			outputStream.close();
			inputStream.close();

		} catch (IOException e) {
			Log.e(LOG_TAG, e.getMessage());
			// Wraps the IOException so initialize's callers see one checked failure carrying the
			// cause.
			throw new Exception("Fail to copy initial db from assets", e);
		} finally {
			IOUtils.closeSilent(outputStream);
			IOUtils.closeSilent(inputStream);
		}

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
