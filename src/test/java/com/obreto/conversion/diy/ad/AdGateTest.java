/*
 * Tests the ad/VIP gate on NewMainActivity. setUp resets the static ad settings, logs the user out
 * and subscribes the test to the default EventBus. Each test then asks for the job through showAd,
 * checkIntervalThenAd or an AdCloseEvent, and jobStarted reports which screen, if any, the job
 * opened. The interstitial test counts DialogCloseEvents and steps AdConfig.frequencyCount.
 */
package com.obreto.conversion.diy.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.obreto.conversion.diy.AppDriver;
import com.obreto.conversion.diy.activity.NewMainActivity;
import com.obreto.conversion.diy.activity.SelectPicVideoActivity;
import com.obreto.conversion.diy.f.UserManager;
import com.obreto.conversion.diy.loginAndVip.model.User;
import com.obreto.conversion.diy.loginAndVip.ui.RegisterActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import format.conversion.diy.R;

/**
 * The ad/VIP gate in front of a job (here the main screen's "extract audio" tile, whose
 * job starts the video picker), and the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdGateTest {

    private NewMainActivity main;
    private int dialogCloseEvents;

    @Before
    public void setUp() throws Exception {
        // These are static fields, so each test sets them here and does not inherit another test's
        // values.
        AdConfig.isVip = false;
        AdConfig.adEnabled = true;
        AdConfig.adType = 0;
        BaseAdActivity.lastAdShownTime = 0;
        BaseAdActivity.pendingActivity = null;
        UserManager.getInstance().logout();
        AppDriver.initAdSdk();
        main = AppDriver.launch(NewMainActivity.class);
        // Registering lets onDialogClose count DialogCloseEvent posts; tearDown unregisters so the
        // default bus does not keep this test object.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onDialogClose(DialogCloseEvent event) {
        dialogCloseEvents++;
    }

    /**
     * Returns the class name of the screen the job started, or null when none started; any started
     * screen must carry "type" 6.
     */
    private String jobStarted() throws InterruptedException {
        AppDriver.run(100);
        Intent next = shadowOf(AppDriver.app()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        assertEquals(6, next.getIntExtra("type", 0));
        return next.getComponent().getClassName();
    }

    @Test
    public void aVipGoesOnAtOnce() throws Exception {
        User user = new User();
        // A saved user with isVip 1 skips the gate, so there is no dialog and the job starts at
        // once.
        user.setIsVip(1);
        UserManager.getInstance().saveUser(user);
        main.showAd();
        assertNull(AppDriver.dialog());
        assertEquals(SelectPicVideoActivity.class.getName(), jobStarted());
    }

    @Test
    public void othersMeetTheVipDialogAndWatchingAnAdGoesOn() throws Exception {
        // Closing only dismisses it.
        main.showAd();
        Dialog gate = AppDriver.dialog();
        gate.findViewById(R.id.close).performClick();
        assertFalse(gate.isShowing());
        // Dismissing the gate starts no job.
        assertNull(jobStarted());

        // Buying sends a logged-out user to register.
        main.showAd();
        AppDriver.dialog().findViewById(R.id.buy).performClick();
        Intent buy = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), buy.getComponent().getClassName());
        assertTrue(buy.getBooleanExtra("isBuy", false));

        // With lastAdShownTime at 0 the interval check leads to the gate, and its "showAd" button
        // lets the job go on.
        main.checkIntervalThenAd();
        AppDriver.dialog().findViewById(R.id.showAd).performClick();
        assertEquals(SelectPicVideoActivity.class.getName(), jobStarted());
    }

    @Test
    public void withinTheAdIntervalTheJobGoesOnWithoutTheGate() throws Exception {
        // An ad shown just now puts the request inside the interval, so there is no gate.
        BaseAdActivity.lastAdShownTime = System.currentTimeMillis();
        main.checkIntervalThenAd();
        assertNull(AppDriver.dialog());
        assertEquals(SelectPicVideoActivity.class.getName(), jobStarted());
    }

    @Test
    public void anAdCloseOnlyFinishesTheScreenThatAsked() throws Exception {
        // The close event names another screen, so this one starts nothing.
        BaseAdActivity.pendingActivity = "com.obreto.conversion.diy.activity.PicConvertActivity";
        EventBus.getDefault().post(new AdCloseEvent());
        assertNull(jobStarted());

        BaseAdActivity.pendingActivity = NewMainActivity.class.getName();
        EventBus.getDefault().post(new AdCloseEvent());
        // Two close events for this screen start the job only once; the second starts nothing
        // more.
        EventBus.getDefault().post(new AdCloseEvent());
        assertEquals(SelectPicVideoActivity.class.getName(), jobStarted());
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void oneInterstitialInEveryFrequencyLimitPlusOneRequests() {
        // With a limit of 2 the count goes 1, 2, then back to 0 on the third request, then 1
        // again, so one request in every three takes the interstitial path.
        AdConfig.frequencyLimit = 2;
        AdConfig.frequencyCount = 0;
        int[] counts = {1, 2, 0, 1};
        for (int i = 0; i < counts.length; i++) {
            main.showInterstitialAd();
            assertEquals(counts[i], AdConfig.frequencyCount);
            // Skipped and failed loads alike (the stand-in has no ad) let the screen go on.
            assertEquals(i + 1, dialogCloseEvents);
        }
    }
}
