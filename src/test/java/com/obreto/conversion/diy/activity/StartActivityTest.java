/*
 * Checks the privacy consent dialog that StartActivity shows. Agreeing starts LauncherActivity and
 * finishes the screen, and a later launch in the same test skips the dialog, which shows the
 * consent is kept. Disagreeing finishes without starting anything, and the next launch shows the
 * dialog again.
 */
package com.obreto.conversion.diy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.obreto.conversion.diy.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The privacy consent on the first start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void agreeingOpensTheLauncherAndLaterStartsGoStraightOn() {
        StartActivity start = AppDriver.launch(StartActivity.class);
        Dialog dialog = AppDriver.dialog();
        assertNotNull(dialog);
        // The dialog's button is found by its text and tapped.
        AppDriver.click(dialog.getWindow().getDecorView(), "同意");
        assertEquals(LauncherActivity.class.getName(), shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());

        // A second launch within the same test sees the consent the first one stored.
        StartActivity again = AppDriver.launch(StartActivity.class);
        assertNull(AppDriver.dialog());
        assertEquals(LauncherActivity.class.getName(), shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void disagreeingClosesAndAsksAgainNextTime() {
        StartActivity start = AppDriver.launch(StartActivity.class);
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), "不同意");
        assertTrue(start.isFinishing());
        // Declining starts no other screen.
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());

        AppDriver.launch(StartActivity.class);
        assertNotNull(AppDriver.dialog());
    }
}
