/*
 * Builds the navigation drawer as a white ListView of NavItems, each row showing its title with
 * its icon on the left. The host activity must implement NavigationDrawerCallbacks and call setUp
 * with the drawer's container id and DrawerLayout. A tap, or position 0 on a start with no saved
 * state, goes through selectItem, which checks the row, closes the drawer if setUp has run, and
 * reports the position. Before setUp a pick only checks the row and reports it.
 */
package ru.cyvera;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The drawer's list of NavItems. A pick closes the drawer and tells the activity; on first start
 * the first item is picked.
 */
public class NavigationDrawerFragment extends Fragment {

	public static interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private ListView mDrawerListView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host activity without the callbacks fails here with a ClassCastException.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mDrawerListView = new ListView(getActivity());
		mDrawerListView.setBackgroundColor(Color.WHITE);
		mDrawerListView.setAdapter(new ArrayAdapter<NavItem>(getActivity(),
				android.R.layout.simple_list_item_activated_1, NavItems.getItems()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super inflates or reuses the activated row layout, whose root is a TextView; its
				// text and left drawable are then set from the NavItem.
				TextView view = (TextView) super.getView(position, convertView, parent);
				NavItem item = getItem(position);
				view.setText(item.getTitle());
				view.setCompoundDrawablesWithIntrinsicBounds(item.getImageId(), 0, 0, 0);
				return view;
			}
		});
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only a fresh creation reports item 0; a recreation with saved state reports no pick.
		if (savedInstanceState == null) {
			selectItem(0);
		}
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Needs setUp first, as it uses the DrawerLayout without a null check.
	 */
	public void open() {
		mDrawerLayout.openDrawer(mFragmentContainerView);
	}

	private void selectItem(int position) {
		// Checking the row keeps the current item highlighted in the activated layout.
		mDrawerListView.setItemChecked(position, true);
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		mCallbacks.onNavigationDrawerItemSelected(position);
	}
}
