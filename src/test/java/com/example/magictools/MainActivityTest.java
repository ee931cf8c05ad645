/*
 * Robolectric test of page switching. After each button press it checks which page's views are
 * present and that the menu list holds seven rows. It also checks that PageTracker logged a
 * duration for both pages.
 */
package com.example.magictools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnPicturePageAndSwitchesPagesWithTracking() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.btn_select_00));

        activity.findViewById(R.id.btn_menu).performClick();
        // Fragment transactions are committed asynchronously, so the main looper is run before
        // views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.btn_select_00));
        assertEquals(7, ((ListView) activity.findViewById(R.id.lv_main)).getAdapter().getCount());

        activity.findViewById(R.id.btn_picture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.btn_select_00));
        // Only trackEnd writes "<page> shown", and only after a matching trackStart, so these
        // lines prove that each page was both entered and left.
        assertTrue(logged("PictureFragment shown "));
        assertTrue(logged("NotificationsFragment shown "));
    }

    private static boolean logged(String prefix) {
        return ShadowLog.getLogsForTag("PageTracker").stream().anyMatch(log -> log.msg.startsWith(prefix));
    }
}
