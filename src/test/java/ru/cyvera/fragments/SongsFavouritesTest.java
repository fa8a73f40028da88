/*
 * Ticks a track in the catalogue and expects it on the favourites page, then unticks it there and
 * expects the catalogue row to clear, so both pages follow one stored flag.
 */
package ru.cyvera.fragments;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cyvera.AppDriver;
import ru.cyvera.MainActivtiy;
import ru.cyvera.R;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SongsFavouritesTest {
    @Test
    public void aTickedTrackIsStoredAndListedOnTheFavouritesPageUntilUnticked() throws Exception {
        MainActivtiy activity = AppDriver.start();
        ListView catalogue = AppDriver.songs(AppDriver.<SongsListFragment>page(activity, 0), 6);
        // Row 2 is code 20415, the Bohemian Rhapsody row in the default author order.
        catalogue.getChildAt(2).findViewById(R.id.tv_track_favorite).performClick();
        AppDriver.idleUntil(() -> AppDriver.isFavourite(catalogue, 2));

        FavoritesFragment favouritesPage = AppDriver.page(activity, 1);
        ListView favourites = (ListView) favouritesPage.getView().findViewById(R.id.lvListSong);
        AppDriver.awaitCodes(favourites, "20415");
        assertTrue(AppDriver.isFavourite(favourites, 0));

        favourites.getChildAt(0).findViewById(R.id.tv_track_favorite).performClick();
        // With no codes given, the favourites list is expected to end up empty.
        AppDriver.awaitCodes(favourites);
        AppDriver.page(activity, 0);
        AppDriver.idleUntil(() -> !AppDriver.isFavourite(catalogue, 2));
    }
}
