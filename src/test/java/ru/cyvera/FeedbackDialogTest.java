/*
 * Counts exits across fresh activities and checks the feedback dialog that every fifth exit
 * attempt shows instead of leaving. Share opens a plain-text chooser and closes the dialog without
 * leaving, leave finishes, and rate opens the market page and finishes. Once rate was chosen, the
 * twentieth attempt leaves with no new dialog. The exit count carries across all the activities
 * started here, reaching 20.
 */
package ru.cyvera;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogTest {
    @Test
    public void everyFifthExitOffersShareLeaveOrRateUntilTheUserWentToRate() throws Exception {
        // Four exits have finished, so this is the fifth attempt, and the dialog keeps it from
        // finishing.
        MainActivtiy fifth = leaveAfterExits(4);
        assertFalse(fifth.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(fifth).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(PreferencesHelper.isShareItNavigated());
        assertFalse(dialog.isShowing());

        // Attempts six to nine leave, so the dialog comes back on the tenth, and its leave button
        // starts nothing.
        MainActivtiy tenth = leaveAfterExits(4);
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_button).performClick();
        assertTrue(tenth.isFinishing());
        assertNull(shadowOf(tenth).getNextStartedActivity());

        MainActivtiy fifteenth = leaveAfterExits(4);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        Intent market = shadowOf(fifteenth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("http://market.android.com/details?id=ru.cyvera", market.getDataString());
        assertTrue(PreferencesHelper.isFeedbackNavigated());
        assertTrue(fifteenth.isFinishing());

        // The last dialog is kept so the twentieth attempt can be shown to add none: it must still
        // be the latest.
        Dialog rated = ShadowDialog.getLatestDialog();
        assertTrue(leaveAfterExits(4).isFinishing());
        assertEquals(rated, ShadowDialog.getLatestDialog());
        // Every attempt is counted, including the four that reached the dialog: 4 × 5 = 20.
        assertEquals(20, PreferencesHelper.getExitCount());
    }

    /** Leaves the app this many times, each press by press, then tries once more. */
    private static MainActivtiy leaveAfterExits(int exits) {
        for (int i = 0; i < exits; i++) {
            MainActivtiy activity = leave();
            assertTrue(activity.isFinishing());
        }
        return leave();
    }

    /**
     * One exit as a user makes it: back opens the drawer, 500 ms of frames let it open, then two
     * quick presses leave.
     */
    private static MainActivtiy leave() {
        MainActivtiy activity = AppDriver.start();
        activity.onBackPressed();
        AppDriver.frames(activity, 500);
        activity.onBackPressed();
        activity.onBackPressed();
        AppDriver.idle(0);
        return activity;
    }
}
