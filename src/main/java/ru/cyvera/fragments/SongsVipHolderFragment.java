/*
 * Reuses SongsHolderFragment's two-page pager and its refresh on page change, but with the VIP
 * catalogue and favourites pages, the VIP title and its own unique name.
 */
package ru.cyvera.fragments;

import android.support.v4.app.Fragment;

import ru.cyvera.R;

/**
 * The VIP catalogue and its favourites, the same way as SongsHolderFragment.
 */
public class SongsVipHolderFragment extends SongsHolderFragment {

	@Override
	public String getUniqueName() {
		// Differs from the parent's "songs", so the two holders are told apart by name.
		return "songsVip";
	}

	@Override
	protected Fragment createPage(int i) {
		return i == 0 ? new SongsVipListFragment() : new FavoritesVipFragment();
	}

	@Override
	protected int getCatalogueTitle() {
		return R.string.songs_vip;
	}

	@Override
	protected void refreshPage(Fragment page) {
		((SongsVipListFragment) page).refreshData();
	}
}
