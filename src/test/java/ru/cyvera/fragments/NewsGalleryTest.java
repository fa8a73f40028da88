/*
 * Opens the news gallery with the feed server running and checks its two page titles, one picture
 * colour per page, and that its pages are removed when another section is picked.
 */
package ru.cyvera.fragments;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import karaokefeed.FeedServer;
import ru.cyvera.AppDriver;
import ru.cyvera.MainActivtiy;
import ru.cyvera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class NewsGalleryTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void newsPagesShowTheirFolderPictures() throws Exception {
        FeedServer feed = AppDriver.startFeed(temp.newFolder());
        try {
            MainActivtiy activity = AppDriver.start();
            AppDriver.pick(activity, "NewsHolderFragment");
            ViewPager pager = AppDriver.pager(activity);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals("Афиша", pager.getAdapter().getPageTitle(0));
            assertEquals("Акции", pager.getAdapter().getPageTitle(1));
            int[] colours = {0xffeb3b, 0x3f51b5};
            for (int i = 0; i < 2; i++) {
                // News pages reuse BarMenuFragment, so the same grid helper applies to them.
                GridView grid = AppDriver.grid(AppDriver.<BarMenuFragment>page(activity, i), 2);
                // Cell i is checked on page i: the first cell of page 0 and the second cell of
                // page 1, each against its own colour.
                assertEquals(colours[i], AppDriver.shownColour((ImageView) grid.getChildAt(i).findViewById(R.id.imageView)));
            }
            // the pages leave with the gallery
            BarMenuFragment poster = AppDriver.page(activity, 0);
            AppDriver.pick(activity, "songs");
            assertFalse(poster.isAdded());
        } finally {
            feed.stop();
        }
    }
}
