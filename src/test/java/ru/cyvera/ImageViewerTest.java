/*
 * Serves the bar feed from a temporary copy, opens the bar menu gallery, taps its second picture
 * and follows the started intent into ImageViewActivity. It checks that the viewer holds both
 * pictures, starts on the tapped one and shows its big image. It then checks that moving to the
 * first page shows the other big image. Each picture is told apart by the colour of one pixel.
 */
package ru.cyvera;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import karaokefeed.FeedServer;
import ru.cyvera.fragments.BarMenuFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void tappingAPictureOpensTheViewerOnItsBigImageAndSwipingReachesTheOthers() throws Exception {
        // Stopped in finally, so a failed assertion does not leave the server running for later
        // tests.
        FeedServer feed = AppDriver.startFeed(temp.newFolder());
        try {
            MainActivtiy activity = AppDriver.start();
            AppDriver.pick(activity, "BarMenusHolderFragment");
            GridView grid = AppDriver.grid(AppDriver.<BarMenuFragment>page(activity, 0), 2);
            // Position 1 is the second cell, so the viewer must open on index 1.
            grid.performItemClick(grid.getChildAt(1), 1, 1);

            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(ImageViewActivity.class.getName(), opened.getComponent().getClassName());
            // Robolectric records the started intent but runs nothing; building the activity from
            // it carries the URL list and index across.
            ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, opened).setup().get();
            // The pager is the only view the viewer passed to setContentView.
            ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(1, pager.getCurrentItem());
            assertEquals(0xff9800, AppDriver.shownColour(currentPage(pager)));

            pager.setCurrentItem(0, false);
            AppDriver.idle(0);
            assertEquals(0xf44336, AppDriver.shownColour(currentPage(pager)));
        } finally {
            feed.stop();
        }
    }

    /**
     * The current page is the child whose left edge sits at the pager's scroll offset; any other
     * children are neighbouring pages.
     */
    private static ImageView currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return (ImageView) page;
            }
        }
        throw new AssertionError("no page at the pager's position");
    }
}
