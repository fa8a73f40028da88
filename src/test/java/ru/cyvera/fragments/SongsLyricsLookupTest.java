/*
 * Checks the three lyric look-ups for row 4, code 10231, each opened as an ACTION_VIEW intent with
 * the expected URL. The search icon opens a Google search limited by a site prefix, and the
 * long-press menu opens two lyric sites.
 */
package ru.cyvera.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.cyvera.AppDriver;
import ru.cyvera.MainActivtiy;
import ru.cyvera.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongsLyricsLookupTest {
    /**
     * Percent-encoded UTF-8 pieces shared by the expected URLs.
     */
    private static final String KINO_UTF8 = "%D0%9A%D0%B8%D0%BD%D0%BE";
    private static final String GROUP_OF_BLOOD_UTF8 = "%D0%93%D1%80%D1%83%D0%BF%D0%BF%D0%B0+%D0%BA%D1%80%D0%BE%D0%B2%D0%B8";

    @Test
    public void searchIconAndLongPressItemsViewTheLyricSearches() throws Exception {
        MainActivtiy activity = AppDriver.start();
        ListView list = AppDriver.songs(AppDriver.<SongsListFragment>page(activity, 0), 6);

        list.getChildAt(4).findViewById(R.id.text_search).performClick();
        // The site prefix is joined to the query by %20, while author and title are joined by +.
        assertViewed(activity, "https://www.google.ru/search?q=http://a-minus.org%20" + KINO_UTF8 + "+" + GROUP_OF_BLOOD_UTF8);

        // alloflyrics.com takes Windows-1251, karaoke.ru UTF-8 with author and title apart
        longPressLookup(list, 4, 0);
        assertViewed(activity, "http://www.alloflyrics.com/search/?s=%CA%E8%ED%EE+%C3%F0%F3%EF%EF%E0+%EA%F0%EE%E2%E8");
        longPressLookup(list, 4, 1);
        // Here author and title are joined by a plain space rather than + or %20.
        assertViewed(activity, "http://www.karaoke.ru/catalog/search/page/?q=" + KINO_UTF8 + " " + GROUP_OF_BLOOD_UTF8);
    }

    /** A long press on the row, then the menu's lyric look-up submenu, then one of its sites. */
    private static void longPressLookup(ListView list, int row, int site) {
        list.getChildAt(row).performLongClick();
        AppDriver.idle(0);
        clickItem(ShadowDialog.getLatestDialog(), 0);
        clickItem(ShadowDialog.getLatestDialog(), site);
    }

    private static void clickItem(android.app.Dialog dialog, int position) {
        ListView items = ((AlertDialog) dialog).getListView();
        // The view comes straight from the adapter, and the position doubles as the row id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        AppDriver.idle(0);
    }

    private static void assertViewed(MainActivtiy activity, String url) {
        // getNextStartedActivity removes the intent it returns, so each check consumes one started
        // activity and the checks must follow the clicks in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
