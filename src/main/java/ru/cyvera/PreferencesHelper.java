/*
 * Static accessors over one private SharedPreferences file named by SETTINGS, reached through
 * App.getInstance(), so App must be ready before any call. Every write uses commit, which stores
 * synchronously. The limit purchase is mirrored in the static disabledADS field, which
 * loadSettings fills from storage and savePurchase keeps in step. Everything else (the locale set,
 * the tip and exit counters, the feedback and share flags) is read straight from storage on each
 * call.
 */
package ru.cyvera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashSet;
import java.util.Set;

public class PreferencesHelper {

	private static final String SETTINGS = "settings";
	private static final String TAG_DISABLED_LIMIT = "disabledLIMIT";
	/**
	 * Holds the DISABLE_LIMIT value, and stays false until loadSettings or savePurchase runs in
	 * this process.
	 */
	private static boolean disabledADS = false;

	public static enum Purchase {
		DISABLE_LIMIT
	}

	public static boolean isLimitDisabled() {
		return disabledADS;
	}

	public static void savePurchase(Purchase p, boolean v) {
		SharedPreferences settings = App.getInstance().getSharedPreferences(
				SETTINGS, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		// The stored key and the in-memory copy are updated together, before the commit.
		switch (p) {
		case DISABLE_LIMIT:
			editor.putBoolean(TAG_DISABLED_LIMIT, v);
			disabledADS = v;
			break;
		}
		editor.commit();
	}

	public static void loadSettings() {
		SharedPreferences settings = App.getInstance().getSharedPreferences(
				SETTINGS, Context.MODE_PRIVATE);
		// With an empty file the flag stays false; the clear and commit add nothing to storage.
		if (settings.getAll().size() == 0) {
			SharedPreferences.Editor editor = settings.edit();
			editor.clear();
			editor.commit();
			disabledADS = false;
		} else {
			disabledADS = settings.getBoolean(TAG_DISABLED_LIMIT, false);
		}
	}

	public static void saveSettings() {
		SharedPreferences settings = App.getInstance().getSharedPreferences(
				SETTINGS, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		// Writes the in-memory copy back, overwriting the stored value with whatever disabledADS
		// holds now.
		editor.putBoolean(TAG_DISABLED_LIMIT, disabledADS);
		editor.commit();
	}

	public static String getLocalesString() {
		Set<String> arr = App.getInstance()
				.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getStringSet("locales", null);
		String res = null;
		if (arr == null) {
			res = App.getInstance().getResources()
					.getString(R.string.default_locales);
		} else {
			// Each stored value is followed by a comma, so {a, b} yields "a,b," in the set's
			// iteration order, and an empty stored set yields "".
			res = "";
			for (String v : arr) {
				res += v + ",";
			}
		}
		return res;
	}

	public static Set<String> getLocales() {
		Set<String> arr = App.getInstance()
				.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getStringSet("locales", null);
		// A missing key is replaced by the default string split on commas; a stored set is
		// returned as is, and callers must not modify it.
		if (arr == null) {
			arr = new HashSet<String>();
			String res = App.getInstance().getResources()
					.getString(R.string.default_locales);
			for (String v : res.split(","))
				arr.add(v);
		}
		return arr;
	}

	public static void addLocale(String value) {
		SharedPreferences settings = App.getInstance().getSharedPreferences(
				SETTINGS, Context.MODE_PRIVATE);
		// copy: the set returned by getStringSet must not be modified
		Set<String> arr = new HashSet<String>(settings.getStringSet("locales", new HashSet<String>()));
		// A value already present causes no write. A missing key starts from an empty set, not
		// from the resource default, so the first add stores only this value.
		if (!arr.contains(value)) {
			arr.add(value);
			settings.edit().putStringSet("locales", arr).commit();
		}
	}

	public static void removeLocale(String value) {
		SharedPreferences settings = App.getInstance().getSharedPreferences(
				SETTINGS, Context.MODE_PRIVATE);
		Set<String> arr = new HashSet<String>(settings.getStringSet("locales", new HashSet<String>()));
		// Removing a value that is not present writes nothing.
		if (arr.contains(value)) {
			arr.remove(value);
			settings.edit().putStringSet("locales", arr).commit();
		}
	}

	public static int getTipsCount() {
		return App.getInstance()
				.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getInt("tips.count", 0);
	}

	public static void incTipsCount() {
		// Reads through getTipsCount and stores one more, so the first call stores 1.
		App.getInstance()
				.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit()
				.putInt("tips.count", getTipsCount() + 1).commit();
	}
	
	public static void setFeedbackNavigated(Boolean v) {
		SharedPreferences settings = App.getInstance()
				.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		settings.edit().putBoolean("feedbackNavigated", v).commit();
	}
	
	public static boolean isFeedbackNavigated() {
		return App.getInstance()
				.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getBoolean("feedbackNavigated", false);
	}
	
	public static void setShareItNavigated(Boolean v) {
		SharedPreferences settings = App.getInstance()
				.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		settings.edit().putBoolean("ShareItNavigated", v).commit();
	}
	
	public static boolean isShareItNavigated() {
		return App.getInstance()
				.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getBoolean("ShareItNavigated", false);
	}
	
	
	/**
	 * Defaults to 0; MainActivtiy stores the incremented value before testing it against its
	 * feedback interval.
	 */
	public static int getExitCount() {
		return App.getInstance()
				.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
				.getInt("exit.count", 0);
	}
	
	public static void setExitCount(int v) {
		SharedPreferences settings = App.getInstance()
				.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		settings.edit().putInt("exit.count", v).commit();
	}

}
