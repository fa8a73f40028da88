/*
 * Runs the VIP catalogue through the same paths as the main one: its four rows in author order,
 * search and clearing the search without an extra open database, and title sort. It also covers
 * the Google lyric look-up, a favourite that shows on the VIP favourites page, and leaving while a
 * search is pending.
 */
package ru.cyvera.fragments;

import android.content.Intent;
import android.database.sqlite.SQLiteDebug;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ru.cyvera.AppDriver;
import ru.cyvera.MainActivtiy;
import ru.cyvera.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongsVipCatalogueTest {
    @Test
    public void vipCatalogueListsSearchesSortsKeepsFavouritesAndLooksUpLyrics() throws Exception {
        MainActivtiy activity = AppDriver.start();
        AppDriver.pick(activity, "songsVip");
        SongsVipHolderFragment holder = AppDriver.content(activity);
        assertEquals("songsVip", holder.getUniqueName());
        ListView list = AppDriver.songs(AppDriver.<SongsVipListFragment>page(activity, 0), 4);
        AppDriver.awaitCodes(list, "60022", "60021", "50012", "50011");
        assertEquals(Arrays.asList("Skyfall", "Yesterday", "Хочешь?", "WWW"), AppDriver.column(list, R.id.tv_track_name));
        assertEquals(Arrays.asList("Adele", "The Beatles", "Земфира", "Ленинград"), AppDriver.column(list, R.id.tv_track_author));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.music_note).getVisibility());

        AppDriver.search(activity, "Хочешь");
        AppDriver.awaitCodes(list, "50012");
        // Counted after one query, so clearing the search, which replaces the cursor again, must
        // leave the number of open databases unchanged.
        int openDatabases = SQLiteDebug.getDatabaseInfo().dbStats.size();
        // An empty query brings back all four rows in their original order.
        AppDriver.search(activity, "");
        AppDriver.awaitCodes(list, "60022", "60021", "50012", "50011");
        assertEquals(openDatabases, SQLiteDebug.getDatabaseInfo().dbStats.size());

        AppDriver.menu(activity).performIdentifierAction(R.id.menu_item_sort_by_name, 0);
        // One title click gives the same reverse order as in the main catalogue, Cyrillic first,
        // which puts Skyfall in row 3.
        AppDriver.awaitCodes(list, "50012", "60021", "50011", "60022");

        list.getChildAt(3).findViewById(R.id.text_search).performClick();
        Intent lookup = shadowOf(activity).getNextStartedActivity();
        // A plain ASCII author and title go into the query unencoded.
        assertEquals("https://www.google.ru/search?q=http://a-minus.org%20Adele+Skyfall", lookup.getDataString());

        list.getChildAt(3).findViewById(R.id.tv_track_favorite).performClick();
        AppDriver.idleUntil(() -> AppDriver.isFavourite(list, 3));
        ListView favourites = (ListView) AppDriver.<FavoritesVipFragment>page(activity, 1).getView().findViewById(R.id.lvListSong);
        AppDriver.awaitCodes(favourites, "60022");

        AppDriver.type(activity, "Skyfall");
        AppDriver.pick(activity, "songs");
        // The test passes if going past the 600 ms mark after leaving throws nothing.
        AppDriver.idle(600);
    }
}
