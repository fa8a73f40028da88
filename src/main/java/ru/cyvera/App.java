package ru.cyvera;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;

import com.parse.Parse;

import java.util.concurrent.atomic.AtomicInteger;

import ru.cyvera.db.DataBaseHelper;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Starts Parse (its server URL comes from the manifest's com.parse.SERVER_URL meta-data), the
 * settings and the song database before any screen opens.
 */
public class App extends Application {
	/**
	 * Null until onCreate runs; set once per process.
	 */
	private static App instance;

	private final AtomicInteger mUniqueIntValue = new AtomicInteger();

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the settings and database steps, so getInstance is non-null for them and for
		// every screen.
		instance = this;
		try {
			String server = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("com.parse.SERVER_URL");
			// A missing package only logs, and Parse then stays uninitialised while the rest of
			// start-up goes on.
			Parse.initialize(new Parse.Configuration.Builder(this).server(server).build());
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.e(this, e);
		}
		PreferencesHelper.loadSettings();
		try {
			// A database failure is logged and shown as a toast; the app still starts.
			DataBaseHelper.initialize();
		} catch (Exception e) {
			AppLog.e(this, e);
		}
	}

	/**
	 * A new value on every call.
	 */
	public int getUniqueIntValue() {
		// The first call returns 1, and AtomicInteger keeps the values distinct across threads.
		return mUniqueIntValue.incrementAndGet();
	}

	/**
	 * The view's pull-to-refresh layout, set up so that a pull runs onRefresh.
	 */
	public static PullToRefreshLayout createPullToRefreshLayout(Activity activity, View view,
			final Runnable onRefresh) {
		// The view must contain R.id.ptr_layout, or layout is null and the next line throws.
		PullToRefreshLayout layout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
		layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefreshStarted(View view) {
				onRefresh.run();
			}
		});
		return layout;
	}
}
