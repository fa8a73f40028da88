package ru.cyvera;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class AppLog {
	private static final String TAG = "AppLog";

	/**
	 * Logs the error and tells the user; a null context only logs.
	 */
	public static void e(Context context, Throwable ex) {
		// ex must not be null: its toString is both the log message and the toast text.
		Log.e(TAG, ex.toString(), ex);
		if (context != null) {
			Toast.makeText(context, ex.toString(), Toast.LENGTH_SHORT).show();
		}
	}
}
