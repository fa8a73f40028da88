/*
 * Starts the app as Android does and checks the first screen. App must be the application and its
 * static instance. The drawer must list every NavItem, in order, with its title and icon, and the
 * content must be the songs holder, whose catalogue page loads all six tracks.
 */
package ru.cyvera;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.cyvera.fragments.SongsHolderFragment;
import ru.cyvera.fragments.SongsListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appThenMainActivtiyShowTheDrawerAndTheSongCatalogue() throws Exception {
        MainActivtiy activity = AppDriver.start();
        assertTrue(activity.getApplication() instanceof App);
        // assertSame checks that the stored instance is this very application, not merely another
        // App.
        assertSame(activity.getApplication(), App.getInstance());

        ListView drawer = AppDriver.drawer(activity);
        List<NavItem> items = NavItems.getItems();
        assertEquals(items.size(), drawer.getAdapter().getCount());
        for (int i = 0; i < items.size(); i++) {
            TextView row = (TextView) drawer.getAdapter().getView(i, null, drawer);
            assertEquals(activity.getString(items.get(i).getTitle()), row.getText().toString());
            // Index 0 of the compound drawables is the left one, where the adapter puts the icon.
            assertEquals(items.get(i).getImageId(), shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());
        }

        SongsHolderFragment holder = AppDriver.content(activity);
        assertEquals("songs", holder.getUniqueName());
        SongsListFragment catalogue = AppDriver.page(activity, 0);
        // songs waits for the loader to deliver six rows before the count is read.
        assertEquals(6, AppDriver.songs(catalogue, 6).getAdapter().getCount());
    }
}
