/*
 * Supplies the gallery holder with a pager of four menu pages, each a BarMenuFragment opened with
 * one folder name and labelled by the matching title. The base class handles the view setup and
 * keeps the selected page across state saves.
 */
package ru.cyvera.fragments;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class BarMenusHolderFragment extends BaseGalleryHolderFragment {

    @Override
    public String getUniqueName() {
        return "BarMenusHolderFragment";
    }



    @Override
    protected FragmentStatePagerAdapter createFragmentStatePagerAdapter() {
        return new BarPagerAdapter(getChildFragmentManager());
    }


    public class BarPagerAdapter extends AppPagerAdapter {
        /**
         * Folder names and titles are parallel: position i of each array describes the same page,
         * and the folder count sets the page count.
         */
        private String[] mFolders = new String[]{"kuh", "bar", "kal", "rol"};
        private String[] mTitles = new String[]{"Кухня", "Бар", "Кальян", "Суши"};

        public BarPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        protected String[] getNames() {
            return mFolders;
        }

        @Override
        protected String[] getTitles() {
            return mTitles;
        }
    }
}
