/*
 * Drives the drawer as a user would. For each content item it checks that its fragment shows, that
 * the action-bar icon changes, and that search and sort appear only on song pages. It then
 * searches and re-sorts the catalogue. Last, re-picking the item already shown must keep the same
 * fragment and still close the drawer.
 */
package ru.cyvera;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerNavigationTest {
    @Test
    public void pickingAContentItemShowsItsFragmentKeepsItOnARepickAndSetsTheIcon() throws Exception {
        MainActivtiy activity = AppDriver.start();
        // The app starts on the songs holder, hence the karaoke icon.
        assertEquals(R.drawable.ic_karaoke, actionBarIcon(activity));
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        // the songs' search and sort stay in the action bar on the songs pages only
        String[] ids = {"BarMenusHolderFragment", "songsVip", "NewsHolderFragment", "songs"};
        int[] icons = {R.drawable.ic_bar_menu, R.drawable.ic_karaoke, R.drawable.ic_news, R.drawable.ic_karaoke};
        for (int i = 0; i < ids.length; i++) {
            AppDriver.pick(activity, ids[i]);
            assertEquals(ids[i], AppDriver.<PlaceholderFragment>content(activity).getUniqueName());
            assertEquals(icons[i], actionBarIcon(activity));
            // Both song holders use the karaoke icon, so the icon tells which pages must carry the
            // song menu items.
            boolean songsPage = icons[i] == R.drawable.ic_karaoke;
            Menu menu = AppDriver.menu(activity);
            for (int item : new int[]{R.id.menu_item_search, R.id.menu_item_sort_by_name, R.id.menu_item_sort_by_author}) {
                assertEquals(songsPage, menu.findItem(item) != null);
            }
        }
        // Page 0 is the catalogue; six rows is the full list before any search.
        ListView list = AppDriver.songs(AppDriver.page(activity, 0), 6);
        // search waits out the debounce; two tracks match, first 10231 then 10232, and sorting by
        // name swaps them.
        AppDriver.search(activity, "КИНО");
        AppDriver.awaitCodes(list, "10231", "10232");
        AppDriver.menu(activity).performIdentifierAction(R.id.menu_item_sort_by_name, 0);
        AppDriver.awaitCodes(list, "10232", "10231");

        drawer.openDrawer(GravityCompat.START);
        // Frames drive the slide, so the drawer is fully open before the re-pick.
        AppDriver.frames(activity, 1000);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        PlaceholderFragment songs = AppDriver.content(activity);
        AppDriver.pick(activity, "songs");
        AppDriver.frames(activity, 1000);
        // The re-pick must not replace the fragment, yet the drawer must close.
        assertSame(songs, AppDriver.content(activity));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /**
     * Reads the resource id the home icon was made from, through Robolectric's drawable shadow.
     */
    private static int actionBarIcon(MainActivtiy activity) {
        ImageView home = (ImageView) activity.getWindow().getDecorView().findViewById(android.R.id.home);
        return shadowOf(home.getDrawable()).getCreatedFromResId();
    }
}
