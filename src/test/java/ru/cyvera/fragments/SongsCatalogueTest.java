/*
 * Checks the catalogue on the first page of the start screen: six rows sorted by author and then
 * title, with Latin authors before Cyrillic ones. Each row shows its code, title and author, and
 * the back-vocal note and favourite box are set per row.
 */
package ru.cyvera.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ru.cyvera.AppDriver;
import ru.cyvera.MainActivtiy;
import ru.cyvera.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SongsCatalogueTest {
    @Test
    public void rowsShowCodeTitleAuthorFavouriteAndBackVocalInAuthorTitleOrder() throws Exception {
        MainActivtiy activity = AppDriver.start();
        SongsListFragment catalogue = AppDriver.page(activity, 0);
        ListView list = AppDriver.songs(catalogue, 6);

        assertEquals(Arrays.asList("20416", "20533", "20415", "30107", "10231", "10232"),
                AppDriver.column(list, R.id.tv_track_code));
        assertEquals(Arrays.asList("Dancing Queen", "Knockin' on Heaven's Door", "Bohemian Rhapsody",
                "Миллион алых роз", "Группа крови", "Звезда по имени Солнце"), AppDriver.column(list, R.id.tv_track_name));
        assertEquals(Arrays.asList("ABBA", "Guns N' Roses", "Queen", "Алла Пугачёва", "Кино", "Кино"),
                AppDriver.column(list, R.id.tv_track_author));
        // The row is built fresh from the adapter with no recycled view, so the check covers the
        // binding itself; row 2 is the Queen track.
        View queen = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, queen.findViewById(R.id.music_note).getVisibility());
        assertFalse(((CheckBox) queen.findViewById(R.id.tv_track_favorite)).isChecked());
        View abba = list.getAdapter().getView(0, null, list);
        // A track without the note hides it as INVISIBLE, not GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, abba.findViewById(R.id.music_note).getVisibility());
        // The empty view carries the nodata text even while the list has rows.
        assertEquals(activity.getString(R.string.nodata),
                ((TextView) catalogue.getView().findViewById(R.id.empty_view)).getText().toString());
    }
}
