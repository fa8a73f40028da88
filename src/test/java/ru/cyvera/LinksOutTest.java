/*
 * Picks each of the drawer's link items and checks that each starts an outside activity and leaves
 * the content alone. Call dials a tel: URI, and the VK, FB, reviews and map items view the URLs in
 * their string resources.
 */
package ru.cyvera;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinksOutTest {
    @Test
    public void callVkFbReviewsAndMapOpenTheirStrings() throws Exception {
        MainActivtiy activity = AppDriver.start();
        PlaceholderFragment songs = AppDriver.content(activity);

        AppDriver.pick(activity, "call");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial intent's data is the number as a tel: URI.
        assertEquals("tel:+70000000000", call.getDataString());

        String[] ids = {"VKs", "FB", "Reviews", "Map"};
        int[] urls = {R.string.vk_group_url, R.string.fb_group_url, R.string.reviews_url, R.string.map_url};
        for (int i = 0; i < ids.length; i++) {
            AppDriver.pick(activity, ids[i]);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(activity.getString(urls[i]), view.getDataString());
        }
        // The songs fragment shown at start must still be the content, so no link item swapped it
        // out.
        assertSame(songs, AppDriver.content(activity));
    }
}
