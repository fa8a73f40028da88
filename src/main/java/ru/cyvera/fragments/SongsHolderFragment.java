package ru.cyvera.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.cyvera.R;

/**
 * The song catalogue and its favourites, a pager page each. A page reloads when it becomes the
 * current one, so a track ticked on one page shows on the other.
 */
public class SongsHolderFragment extends BaseGalleryHolderFragment {

	/**
	 * The id the drawer picks this holder by; the tests pick it as "songs".
	 */
	@Override
	public String getUniqueName() {
		return "songs";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// instantiateItem returns the page the adapter already holds for that position, so
				// the page on screen is refreshed rather than a new one made.
				refreshPage((Fragment) mAppPagerAdapter.instantiateItem(mViewPager, position));
			}
		});
		return v;
	}

	/**
	 * The pages are child fragments, so they leave together with the holder.
	 */
	@Override
	protected FragmentStatePagerAdapter createFragmentStatePagerAdapter() {
		return new FragmentStatePagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int i) {
				return createPage(i);
			}

			@Override
			public int getCount() {
				// Fixed at two: 0 is the catalogue and 1 the favourites. createPage and
				// getPageTitle keep that order.
				return 2;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(position == 0 ? getCatalogueTitle() : R.string.favorites);
			}
		};
	}

	/**
	 * Any position other than 0 gives the favourites page. Subclasses override this with their own
	 * page classes.
	 */
	protected Fragment createPage(int i) {
		return i == 0 ? new SongsListFragment() : new FavoritesFragment();
	}

	protected int getCatalogueTitle() {
		return R.string.songs;
	}

	/**
	 * Called for both pages, so each page that createPage makes must be a SongsListFragment, or
	 * the cast throws.
	 */
	protected void refreshPage(Fragment page) {
		((SongsListFragment) page).refreshData();
	}
}
