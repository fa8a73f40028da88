/*
 * Types into the catalogue's search view and checks that text and code queries narrow the list
 * only after a 600 ms pause. A query with no hits must show the empty view without leaving an
 * extra database open, and leaving mid-pause must not fail.
 */
package ru.cyvera.fragments;

import android.database.sqlite.SQLiteDebug;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cyvera.AppDriver;
import ru.cyvera.MainActivtiy;
import ru.cyvera.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SongsSearchTest {
    @Test
    public void searchViewNarrowsByTextOrCodeAfterTheDebounce() throws Exception {
        MainActivtiy activity = AppDriver.start();
        SongsListFragment catalogue = AppDriver.page(activity, 0);
        ListView list = AppDriver.songs(catalogue, 6);

        // Upper-case input still finds the two Кино tracks, so matching ignores case.
        AppDriver.search(activity, "КИНО");
        AppDriver.awaitCodes(list, "10231", "10232");

        AppDriver.search(activity, "2041");
        AppDriver.awaitCodes(list, "20416", "20415");
        // Open databases are counted once results are in, for comparison after later queries
        // replace the cursor.
        int openDatabases = SQLiteDebug.getDatabaseInfo().dbStats.size();

        // a quote in the text does no harm, and nothing loads until 600 ms after the last change
        AppDriver.type(activity, "n' r");
        AppDriver.idle(599);
        Thread.sleep(200);
        AppDriver.idle(0);
        // After 599 ms plus a real 200 ms sleep the search has not fired. One more millisecond
        // reaches 600 and loads 20533, the only track whose author holds "n' r" when case is
        // ignored.
        assertEquals(2, list.getAdapter().getCount());
        AppDriver.idle(1);
        AppDriver.awaitCodes(list, "20533");

        AppDriver.search(activity, "zzz");
        AppDriver.awaitCodes(list);
        TextView empty = (TextView) catalogue.getView().findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.nodata), empty.getText().toString());
        // a replaced cursor closes its database
        assertEquals(openDatabases, SQLiteDebug.getDatabaseInfo().dbStats.size());

        // leaving before the debounce ends drops the search quietly
        AppDriver.type(activity, "КИНО");
        AppDriver.pick(activity, "songsVip");
        AppDriver.idle(600);
    }
}
