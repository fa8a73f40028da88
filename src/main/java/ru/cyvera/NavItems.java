/*
 * Defines the drawer's entries as anonymous NavItem subclasses, and their order sets the positions
 * MainActivtiy indexes. getItems returns a new list of nine items on every call. The first four
 * entries open a PlaceholderFragment and return no click action. The last five return no fragment
 * and instead give a runnable that starts an intent built from a string resource. MainActivtiy
 * asks for the click action first and creates a fragment only when that action is null.
 */
package ru.cyvera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import ru.cyvera.fragments.BarMenusHolderFragment;
import ru.cyvera.fragments.NewsHolderFragment;
import ru.cyvera.fragments.SongsHolderFragment;
import ru.cyvera.fragments.SongsVipHolderFragment;

public class NavItems {
	/**
	 * MainActivtiy calls this twice per selection and compares entries only by getId, so object
	 * identity across calls does not matter.
	 */
	public static ArrayList<NavItem> getItems() {
		ArrayList<NavItem> items = new ArrayList<NavItem>();
		items.add(new NavItem() {

			@Override
			String getId() {
				// Must equal the getUniqueName of the fragment created below, or MainActivtiy
				// builds a new fragment on every pick instead of reusing the open one.
				return "songs";
			}

			@Override
			int getTitle() {
				return R.string.songs;
			}

			@Override
			int getImageId() {
				return R.drawable.ic_karaoke;
			}

			@Override
			PlaceholderFragment createFragment() {
				return new SongsHolderFragment();
			}

			@Override
			Runnable clickAction(Context context) {
				// Returning null makes MainActivtiy fall through to createFragment.
				return null;
			}
		});
		items.add(new NavItem() {

			@Override
			String getId() {
				return "songsVip";
			}

			@Override
			int getTitle() {
				return R.string.songs_vip;
			}

			@Override
			int getImageId() {
				// Shares the songs icon, so the action bar icon stays the same when switching
				// between these two entries.
				return R.drawable.ic_karaoke;
			}

			@Override
			PlaceholderFragment createFragment() {
				return new SongsVipHolderFragment();
			}

			@Override
			Runnable clickAction(Context context) {
				return null;
			}
		});
		items.add(new NavItem() {

			@Override
			String getId() {
				// The id differs in style from the first two; only its equality with the
				// fragment's unique name matters.
				return "BarMenusHolderFragment";
			}

			@Override
			int getTitle() {
				return R.string.bar_menu;
			}

			@Override
			int getImageId() {
				return R.drawable.ic_bar_menu;
			}

			@Override
			PlaceholderFragment createFragment() {
				return new BarMenusHolderFragment();
			}

			@Override
			Runnable clickAction(Context context) {
				return null;
			}
		});
		items.add(new NavItem() {

			@Override
			String getId() {
				return "NewsHolderFragment";
			}

			@Override
			int getTitle() {
				return R.string.news;
			}

			@Override
			int getImageId() {
				return R.drawable.ic_news;
			}

			@Override
			PlaceholderFragment createFragment() {
				return new NewsHolderFragment();
			}

			@Override
			Runnable clickAction(Context context) {
				return null;
			}
		});
		items.add(new NavItem() {

			@Override
			String getId() {
				return "call";
			}

			@Override
			int getTitle() {
				return R.string.tel;
			}

			@Override
			int getImageId() {
				return R.drawable.ic_phone;
			}

			@Override
			PlaceholderFragment createFragment() {
				// Never reached from MainActivtiy, because clickAction below is non-null.
				return null;
			}

			@Override
			Runnable clickAction(final Context context) {
				return new Runnable() {
					@Override
					public void run() {
						// ACTION_DIAL opens the dialer with the number filled in; it does not
						// place the call.
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						callIntent.setData(Uri.parse(context.getString(R.string.tel_call)));
						// The context is captured when the runnable is built; MainActivtiy passes
						// itself, so no new-task flag is needed.
						context.startActivity(callIntent);
					}
				};
			}
		});
		items.add(new NavItem() {

			@Override
			String getId() {
				return "VKs";
			}

			@Override
			int getTitle() {
				return R.string.vk;
			}

			@Override
			int getImageId() {
				return R.drawable.instagram_white;
			}

			@Override
			PlaceholderFragment createFragment() {
				return null;
			}

			@Override
			Runnable clickAction(final Context context) {
				return new Runnable() {
					@Override
					public void run() {
						// Opens the resource URL in whichever app handles ACTION_VIEW for it.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.vk_group_url)));
						context.startActivity(intent);
					}
				};
			}
		});
		items.add(new NavItem() {

			@Override
			String getId() {
				return "FB";
			}

			@Override
			int getTitle() {
				return R.string.fb;
			}

			@Override
			int getImageId() {
				return R.drawable.fb_icon;
			}

			@Override
			PlaceholderFragment createFragment() {
				return null;
			}

			@Override
			Runnable clickAction(final Context context) {
				return new Runnable() {
					@Override
					public void run() {
						// Same pattern as the entry above, with the URL taken from fb_group_url.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.fb_group_url)));
						context.startActivity(intent);
					}
				};
			}
		});
		items.add(new NavItem() {

			@Override
			String getId() {
				return "Reviews";
			}

			@Override
			int getTitle() {
				return R.string.reviews;
			}

			@Override
			int getImageId() {
				return R.drawable.comment;
			}

			@Override
			PlaceholderFragment createFragment() {
				return null;
			}

			@Override
			Runnable clickAction(final Context context) {
				return new Runnable() {
					@Override
					public void run() {
						// Same pattern, with the URL taken from reviews_url.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.reviews_url)));
						context.startActivity(intent);
					}
				};
			}
		});
		items.add(new NavItem() {

			@Override
			String getId() {
				return "Map";
			}

			@Override
			int getTitle() {
				return R.string.map;
			}

			@Override
			int getImageId() {
				return R.drawable.map;
			}

			@Override
			PlaceholderFragment createFragment() {
				return null;
			}

			@Override
			Runnable clickAction(final Context context) {
				return new Runnable() {
					@Override
					public void run() {
						// Same pattern, with the URL taken from map_url.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.map_url)));
						context.startActivity(intent);
					}
				};
			}
		});
		// The insertion order above is the position order MainActivtiy indexes into.
		return items;
	}
}
