package ru.cyvera;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One load of a feed folder: its pictures, or the error that stopped the load.
 */
public class BarMenuItemsListData implements Serializable {
	/**
	 * Never null, and final, so callers fill this one list rather than replace it.
	 */
	private final ArrayList<BarMenuItem> mItems = new ArrayList<BarMenuItem>();
	/**
	 * Null means no error was recorded; items may still be empty.
	 */
	private Throwable mError;

	/**
	 * The live list: changes to it are changes to this object.
	 */
	public ArrayList<BarMenuItem> getItems() {
		return mItems;
	}

	public Throwable getError() {
		return mError;
	}

	public void setError(Throwable error) {
		mError = error;
	}
}
