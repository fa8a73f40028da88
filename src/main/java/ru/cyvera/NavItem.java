/*
 * Abstract drawer entry: title, icon, id, and either a fragment or a click action.
 */
package ru.cyvera;

import android.content.Context;

public abstract class NavItem {
	abstract int getTitle();

	abstract int getImageId();

	abstract String getId();

	abstract PlaceholderFragment createFragment();

	abstract Runnable clickAction(Context context);
}
