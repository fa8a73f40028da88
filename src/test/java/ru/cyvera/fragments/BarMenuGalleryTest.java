/*
 * Runs the bar-menu gallery against a local feed server whose root is a temporary folder. Each of
 * the four pages must show its title, and its first two cells must show the right big-picture URLs
 * and picture colours. A pull on the kitchen page must then reload it with a third picture that
 * was added to the folder. After the feed stops, a fresh activity must still show that three-item
 * list and report the failed fetch in a toast.
 */
package ru.cyvera.fragments;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import karaokefeed.FeedServer;
import ru.cyvera.AppDriver;
import ru.cyvera.BarMenuItem;
import ru.cyvera.MainActivtiy;
import ru.cyvera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BarMenuGalleryTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void menuPagesShowTheirPicturesReloadOnAPullAndKeepTheLastListWhenTheFeedIsGone() throws Exception {
        File menu = temp.newFolder();
        FeedServer feed = AppDriver.startFeed(menu);
        try {
            MainActivtiy activity = AppDriver.start();
            AppDriver.pick(activity, "BarMenusHolderFragment");
            ViewPager pager = AppDriver.pager(activity);
            String[] titles = {"Кухня", "Бар", "Кальян", "Суши"};
            String[] folders = {"kuh", "bar", "kal", "rol"};
            int[][] colours = {{0xf44336, 0xff9800}, {0x2196f3, 0x00bcd4}, {0x4caf50, 0x8bc34a}, {0x9c27b0, 0xe91e63}};
            assertEquals(4, pager.getAdapter().getCount());
            for (int i = 0; i < 4; i++) {
                assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
                GridView grid = AppDriver.grid(AppDriver.<BarMenuFragment>page(activity, i), 2);
                for (int cell = 0; cell < 2; cell++) {
                    BarMenuItem item = (BarMenuItem) grid.getAdapter().getItem(cell);
                    // FeedServer builds each URL from the request's Host header and lists a
                    // folder's PNG files sorted by name, so cell 0 is 1.png and cell 1 is 2.png.
                    assertEquals("http://karaoke-bar.example/menu/" + folders[i] + "/" + (cell + 1) + ".png", item.getBigImgSrc());
                    assertEquals(colours[i][cell], AppDriver.shownColour((ImageView) grid.getChildAt(cell).findViewById(R.id.imageView)));
                }
            }

            // Adding a copy as 3.png grows the kitchen folder's JSON list to three entries, and
            // only a reload can pick that up.
            Files.copy(new File(menu, "kuh/1.png").toPath(), new File(menu, "kuh/3.png").toPath());
            BarMenuFragment kitchen = AppDriver.page(activity, 0);
            pull(kitchen.getView());
            AppDriver.grid(kitchen, 3);
            // the pages leave with the gallery
            AppDriver.pick(activity, "songs");
            assertFalse(kitchen.isAdded());
        } finally {
            feed.stop();
        }

        MainActivtiy reopened = AppDriver.start();
        AppDriver.pick(reopened, "BarMenusHolderFragment");
        // The feed is stopped by now, so these three items can only come from the earlier reload.
        // The toast wait confirms that a fetch was tried and refused.
        GridView cached = AppDriver.grid(AppDriver.<BarMenuFragment>page(reopened, 0), 3);
        AppDriver.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ConnectException"));
        assertEquals(3, cached.getAdapter().getCount());
    }

    private static void pull(View view) {
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Y goes 20, 170, 320, 320 at 50 ms steps, so the two moves drag 150 and then 300
            // pixels below the down point, and the up lands where the last move stopped.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50 * i, actions[i], 100, 20 + 150 * Math.min(i, 2), 0));
        }
        AppDriver.idle(0);
    }
}
