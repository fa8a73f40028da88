/*
 * Clicks the title and author sort items twice each and checks the row order after each click,
 * plus the title item's menu label.
 */
package ru.cyvera.fragments;

import android.view.Menu;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cyvera.AppDriver;
import ru.cyvera.MainActivtiy;
import ru.cyvera.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SongsSortTest {
    @Test
    public void sortItemsReorderAndFlipDirectionOnEachClick() throws Exception {
        MainActivtiy activity = AppDriver.start();
        ListView list = AppDriver.songs(AppDriver.<SongsListFragment>page(activity, 0), 6);
        Menu menu = AppDriver.menu(activity);

        menu.performIdentifierAction(R.id.menu_item_sort_by_name, 0);
        // The first title click lists Cyrillic titles first in reverse alphabetical order; the
        // second click flips to ascending, Latin first.
        AppDriver.awaitCodes(list, "30107", "10232", "10231", "20533", "20416", "20415");
        assertEquals(activity.getString(R.string.sort_by_name_hint),
                menu.findItem(R.id.menu_item_sort_by_name).getTitle().toString());
        menu.performIdentifierAction(R.id.menu_item_sort_by_name, 0);
        AppDriver.awaitCodes(list, "20415", "20416", "20533", "10231", "10232", "30107");
        assertEquals(activity.getString(R.string.sort_by_name_desc_hint),
                menu.findItem(R.id.menu_item_sort_by_name).getTitle().toString());

        menu.performIdentifierAction(R.id.menu_item_sort_by_author, 0);
        // Author sort descends first, yet the two Кино tracks stay in title order (10231 before
        // 10232) both ways; the second click restores the starting order.
        AppDriver.awaitCodes(list, "10231", "10232", "30107", "20415", "20533", "20416");
        menu.performIdentifierAction(R.id.menu_item_sort_by_author, 0);
        AppDriver.awaitCodes(list, "20416", "20533", "20415", "30107", "10231", "10232");
    }
}
