/*
 * Hosts a ViewPager of BarMenuFragment pages inside a fragment, with subclasses choosing the
 * adapter and, through AppPagerAdapter, the folder names and titles. onCreateView inflates the
 * layout, asks the subclass for its adapter, attaches it and jumps to the page index saved
 * earlier. onSaveInstanceState writes the current page back under the same key, so a recreated
 * fragment reopens on that page.
 */
package ru.cyvera.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.cyvera.PlaceholderFragment;
import ru.cyvera.R;

public abstract class BaseGalleryHolderFragment extends PlaceholderFragment {

	private final String INDEX_KEY = "INDEX_KEY";

	FragmentStatePagerAdapter mAppPagerAdapter;
	ViewPager mViewPager;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bars_fragments_holder, container,
				false);
		assert v != null;
		int index = 0;
		// Without a saved bundle or key the pager starts on the first page; a saved 2 reopens the
		// third page.
		if (savedInstanceState != null && savedInstanceState.containsKey(INDEX_KEY)) {
			index = savedInstanceState.getInt(INDEX_KEY, 0);
		}

		mAppPagerAdapter = createFragmentStatePagerAdapter();
		mViewPager = (ViewPager) v.findViewById(R.id.pager);
		mViewPager.setAdapter(mAppPagerAdapter);
		mViewPager.setCurrentItem(index);
		return v;
	}

	protected abstract FragmentStatePagerAdapter createFragmentStatePagerAdapter();


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(INDEX_KEY, mViewPager.getCurrentItem());
	}

	public abstract class AppPagerAdapter extends FragmentStatePagerAdapter {
		public AppPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Each page is built fresh from its folder name, because the state adapter can destroy
			// and recreate pages as the user swipes.
			String folder = getNames()[i];
			Bundle b = new Bundle();
			// The page receives only its folder name, under FOLDER_KEY.
			b.putString(BarMenuFragment.FOLDER_KEY, folder);
			return Fragment.instantiate(getActivity(), BarMenuFragment.class.getName(),
					b);
		}

		@Override
		public int getCount() {
			return getNames().length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are indexed by the same position as names, so the titles array must be at
			// least as long as the names array.
			return getTitles()[position];
		}
		protected abstract String[] getNames();
		protected abstract String[] getTitles();
	}
}
