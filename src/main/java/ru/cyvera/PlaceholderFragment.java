/*
 * Base for drawer fragments; beforeChange runs before MainActivtiy swaps one out.
 */
package ru.cyvera;

import android.support.v4.app.Fragment;

public abstract class PlaceholderFragment extends Fragment {
	public abstract String getUniqueName();

	public void beforeChange(){

	}
}
