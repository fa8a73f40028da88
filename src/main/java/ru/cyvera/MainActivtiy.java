/*
 * Hosts the navigation drawer and a fragment container. A drawer pick runs the chosen NavItem's
 * runnable, or else swaps the PlaceholderFragment held in R.id.container. BACK first opens the
 * drawer and then needs a double press to leave. Leaving raises a stored exit counter in
 * PreferencesHelper, and some exits show a rate/share dialog instead of closing. The dialog's
 * buttons lead to the store page, a share chooser or finish, and the first two record their use in
 * PreferencesHelper.
 */
package ru.cyvera;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.parse.ParseAnalytics;

public class MainActivtiy extends FragmentActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	private NavigationDrawerFragment mNavigationDrawerFragment;
	/**
	 * Set by a BACK press while the drawer is open, and cleared by a Handler 2000 ms later; while
	 * it is true, the next BACK leaves.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	/**
	 * Makes the exit count grow at most once per activity instance, so after the dialog has shown,
	 * a later double press finishes without counting or showing it again.
	 */
	private boolean exit = false;
	/**
	 * Example: a stored count of 4 becomes 5 on exit, and 5 % 5 == 0, so the dialog shows; at 6
	 * the activity simply closes.
	 */
	private final int FEEDBACK_NOTIFY_EVERY_START = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		ParseAnalytics.trackAppOpened(getIntent());
	}

	/**
	 * The first BACK with the drawer closed opens the drawer; after that, two BACK presses within
	 * 2000 ms leave the activity. Leaving counts an exit, once per activity; every
	 * FEEDBACK_NOTIFY_EVERY_START-th exit shows the feedback dialog instead, unless the user already
	 * went to rate.
	 */
	@Override
	public void onBackPressed() {
		// If the drawer fragment is missing, the first press skips opening and arms the
		// double-press window directly.
		if (!doubleBackToExitPressedOnce && mNavigationDrawerFragment != null
				&& !mNavigationDrawerFragment.isDrawerOpen()) {
			mNavigationDrawerFragment.open();
		} else {
			// A second press inside the window leaves, or shows the feedback dialog.
			if (doubleBackToExitPressedOnce) {
				if (!exit) {
					exit = true;
					int exitCount = PreferencesHelper.getExitCount() + 1;
					PreferencesHelper.setExitCount(exitCount);
					if (exitCount % FEEDBACK_NOTIFY_EVERY_START == 0
							&& !PreferencesHelper.isFeedbackNavigated()) {
						showFeedbackDialog();
						// Skips super.onBackPressed, so the activity stays open until a dialog
						// button or another BACK ends it.
						return;
					}
				}
				super.onBackPressed();
				return;
			}

			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, "Please click BACK again to exit",
					Toast.LENGTH_SHORT).show();

			// The Handler is created on the UI thread that delivers BACK presses, so the reset
			// runs on that same thread.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}

	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// Positions past the end of the list are ignored; getItems builds a new list on every
		// call.
		if (NavItems.getItems().size() > position) {
			NavItem item = NavItems.getItems().get(position);
			// Entries that return a runnable, such as links and dialling, never touch the fragment
			// container.
			Runnable action = item.clickAction(this);
			if (action != null)
				action.run();
			else {
				FragmentManager fragmentManager = getSupportFragmentManager();
				// The cast assumes the container only ever holds PlaceholderFragment subclasses.
				PlaceholderFragment fragment = (PlaceholderFragment) getSupportFragmentManager()
						.findFragmentById(R.id.container);
				if (getActionBar() != null)
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						getActionBar().setIcon(item.getImageId());
				// With the same id, the shown instance is reused; with a different id, the old
				// fragment gets beforeChange and a fresh one is created below.
				if (fragment != null && !item.getId().equals(fragment.getUniqueName())) {
					fragment.beforeChange();
					fragment = null;
				}
				if (fragment == null) {
					fragment = item.createFragment();
				}
				fragmentManager.beginTransaction()
						.replace(R.id.container, fragment).commit();
			}
		}
	}

	private void showFeedbackDialog() {
		View dialog_view = getLayoutInflater().inflate(
				R.layout.feedback_dialog, null);

		assert dialog_view != null;

		final AlertDialog alertDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light))
				.setTitle(getString(R.string.rate) + getString(R.string.app_name)).setView(dialog_view)
				.create();

		Button positive_button = (Button) dialog_view
				.findViewById(R.id.positive_button);
		positive_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				navigateToFeedBack();
			}
		});

		Button negative_button = (Button) dialog_view
				.findViewById(R.id.negative_button);
		negative_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Declining closes the activity, completing the exit that the dialog interrupted.
				finish();
			}
		});

		Button share_button = (Button) dialog_view
				.findViewById(R.id.share_button);
		share_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				shareIt();
			}
		});

		alertDialog.show();
	}

	/**
	 * The flag is saved only after startActivity returns, so a launch that throws shows a toast
	 * instead, and the dialog can appear again at the next multiple of five; the activity finishes
	 * only on success.
	 */
	private void navigateToFeedBack() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://market.android.com/details?id="
							+ getPackageName()));
			startActivity(intent);
			PreferencesHelper.setFeedbackNavigated(true);

			finish();
		} catch (Throwable e) {
			try {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			} catch (Throwable e2) {
			}
		}
	}

	/**
	 * Unlike the rate path, sharing leaves the activity open; the flag is recorded once the
	 * chooser has been started.
	 */
	private void shareIt() {
		try {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
			sharingIntent
					.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " http://link.example/share");
			sharingIntent.setType("text/plain");
			startActivity(Intent.createChooser(sharingIntent,
					getString(R.string.rate_share)));
			PreferencesHelper.setShareItNavigated(true);
		} catch (Throwable e) {
			try {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			} catch (Throwable e2) {
			}
		}
	}
}
