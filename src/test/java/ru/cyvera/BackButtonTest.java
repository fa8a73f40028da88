/*
 * Checks the back-press sequence on a fresh start. The first press opens the drawer with no toast,
 * and the next shows the exit prompt. A press after that prompt's two-second window only prompts
 * again, and a press within the window finishes the activity.
 */
package ru.cyvera;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackButtonTest {
    @Test
    public void backOpensTheDrawerThenTwoPressesWithinTwoSecondsLeave() throws Exception {
        MainActivtiy activity = AppDriver.start();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        activity.onBackPressed();
        // The drawer slides only as frames are drawn, so a second of frames lets it open fully.
        AppDriver.frames(activity, 1000);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(0, ShadowToast.shownToastCount());

        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // A full 2000 ms already falls outside the window, so the next press prompts again.
        AppDriver.idle(2000);
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        // 1900 ms after the last prompt is inside the window, so this press leaves.
        AppDriver.idle(1900);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
