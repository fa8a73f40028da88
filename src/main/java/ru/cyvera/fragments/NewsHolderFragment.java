/*
 * Supplies the gallery holder with a two-page pager whose pages open the afisha and skidki
 * folders, titled Афиша and Акции. Page creation and restoring the selected page come from the
 * base class.
 */
package ru.cyvera.fragments;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class NewsHolderFragment extends BaseGalleryHolderFragment {

    @Override
    public String getUniqueName() {
        return "NewsHolderFragment";
    }



    @Override
    protected FragmentStatePagerAdapter createFragmentStatePagerAdapter() {
        return new BarPagerAdapter(getChildFragmentManager());
    }


    public class BarPagerAdapter extends AppPagerAdapter {
        /**
         * Folder and title arrays are matched by position and must stay the same length.
         */
        private String[] mFolders = new String[]{"afisha", "skidki"};
        private String[] mTitles = new String[]{"Афиша", "Акции"};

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
