/*
 * Checks that DataBaseHelper.initialize keeps the installed database when its version matches and
 * copies it afresh from assets when it does not. A favourite set before a matching initialize
 * survives. After the file's version is forced to 1, initialize replaces it and the favourite is
 * gone.
 */
package ru.cyvera.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cyvera.App;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {
    @Test
    public void theDatabaseIsCopiedFromAssetsAgainOnlyWhenItsVersionDiffers() throws Exception {
        KaraokeTracksTable tracks = new KaraokeTracksTable(App.getInstance());
        tracks.setIsFavorite("20415", true);
        DataBaseHelper.initialize();
        assertEquals(1, favourites(tracks));

        String path = App.getInstance().getDatabasePath("karaoke.sqlite").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // A different stored version makes the next initialize treat the file as out of date.
        db.setVersion(1);
        db.close();
        DataBaseHelper.initialize();
        assertEquals(0, favourites(tracks));
    }

    private static int favourites(KaraokeTracksTable tracks) {
        // Counts the rows with favorite=1, and the finally closes the cursor even if getCount
        // throws.
        Cursor cursor = tracks.getAllCursor("title", "", "favorite=1");
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
