/*
 * Reuses the song list screen, returning favorite=1 as its filter condition.
 */
package ru.cyvera.fragments;

public class FavoritesFragment extends SongsListFragment {

    public FavoritesFragment() {
    }

    @Override
    public String getUniqueName() {
        return "FavoritesFragment";
    }

    @Override
    protected String getFilter() {
        return "favorite=1";
    }
}
