/*
 * Reuses the VIP song list, returning favorite=1 as its filter condition.
 */
package ru.cyvera.fragments;

public class FavoritesVipFragment extends SongsVipListFragment {

    public FavoritesVipFragment() {
    }

    @Override
    public String getUniqueName() {
        return "FavoritesVipFragment";
    }

    @Override
    protected String getFilter() {
        return "favorite=1";
    }
}
