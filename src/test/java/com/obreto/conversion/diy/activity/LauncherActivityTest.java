/*
 * Checks how LauncherActivity turns the config server's JSON answer into AdConfig and
 * BaseAdActivity settings, and that every run ends by starting NewMainActivity. setUp starts
 * AppServer, empties its configs and resets the static ad settings, so each test starts from the
 * same values. config builds an answer from status, channel entry, splash id and vacation.
 * launchUntilMainScreen launches the launcher and asserts which activity it starts next.
 */
package com.obreto.conversion.diy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obreto.conversion.diy.AppDriver;
import com.obreto.conversion.diy.ad.AdConfig;
import com.obreto.conversion.diy.ad.BaseAdActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.AppServer;

/**
 * The launcher asks the config server, fills AdConfig and always ends on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void setUp() throws Exception {
        AppServer.start(0);
        AppServer.configs.clear();
        AdConfig.setAppId("1");
        AdConfig.setSplashId("");
        AdConfig.isVip = false;
        AdConfig.adType = 0;
        BaseAdActivity.adIntervalMs = 120 * 1000;
    }

    private static String config(String status, String channelEntry, String splashId, int vacation) {
        // vacation is written as a bare number, and every other value is written as a string;
        // channelEntry fills obj.official, and splashId fills the obj field the app takes its
        // splash id from.
        return "{\"code\":200,\"closeAd\":-1,\"vacation\":" + vacation + ",\"obj\":{\"status\":\"" + status
                + "\",\"official\":\"" + channelEntry + "\",\"appName\":\"5000001\",\"vivo\":\"" + splashId
                + "\",\"xiaomi\":\"946000001\",\"oppo\":\"946000002\",\"huawei\":\"946000003\",\"meizu\":\"5\",\"baidu\":\"3\"}}";
    }

    private static void launchUntilMainScreen() throws Exception {
        AppDriver.launch(LauncherActivity.class);
        Intent next = AppDriver.nextStarted();
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void configFillsAdConfigAndEndsOnTheMainScreen() throws Exception {
        // Answers are keyed by the id the app asks with; format.conversion.diy is the key while
        // the app id is the 1 set in setUp.
        AppServer.configs.put("format.conversion.diy", config("1", "", "887000001", 2));
        launchUntilMainScreen();
        // obj.appName becomes the app id, and two further obj fields become the full-screen video
        // id and the banner id.
        assertEquals("5000001", AdConfig.getAppId());
        assertEquals("887000001", AdConfig.getSplashId());
        assertEquals("946000001", AdConfig.getFullVideoId());
        assertEquals("946000002", AdConfig.getBannerId());
        assertFalse(AdConfig.isVip);
        // With status 1, adType is taken from vacation (2 here) and the ad interval drops to 30 s;
        // the frequency values 5 and 3 are set as well.
        assertEquals(2, AdConfig.adType);
        assertEquals(30 * 1000, BaseAdActivity.adIntervalMs);
        assertEquals(5, AdConfig.maxFrequency);
        assertEquals(3, AdConfig.frequencyLimit);
    }

    @Test
    public void statusZeroMeansAdTypeZeroAndTheLongInterval() throws Exception {
        AppServer.configs.put("format.conversion.diy", config("0", "", "887000001", 2));
        launchUntilMainScreen();
        assertEquals(0, AdConfig.adType);
        // 120 s is the value setUp leaves, so this shows that status 0 does not switch to the 30 s
        // interval.
        assertEquals(120 * 1000, BaseAdActivity.adIntervalMs);
    }

    @Test
    public void adFreeAnswersTurnTheAdsOff() throws Exception {
        // The channel's "1.1" entry.
        AppServer.configs.put("format.conversion.diy", config("1", "1.1", "887000001", 1));
        launchUntilMainScreen();
        assertTrue(AdConfig.isVip);

        // No splash slot.
        AdConfig.setAppId("1");
        // AdConfig is reset between launches because the previous answer changed it.
        AdConfig.isVip = false;
        AppServer.configs.put("format.conversion.diy", config("1", "", "", 1));
        launchUntilMainScreen();
        assertTrue(AdConfig.isVip);

        // A known app asks by its own id: status "0" with the channel's "1.1" entry.
        AdConfig.setAppId("5000001");
        AdConfig.setSplashId("887000001");
        AdConfig.isVip = false;
        // The key is now the app id itself, since that id is set before launching.
        AppServer.configs.put("5000001", config("0", "1.1", "887000001", 2));
        launchUntilMainScreen();
        assertTrue(AdConfig.isVip);
        assertEquals(0, AdConfig.adType);
    }

    @Test
    public void threeFailedRequestsStillEndOnTheMainScreen() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system choose a free port; every request is counted and answered with
        // 500 and no body (length -1).
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        down.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        down.start();
        // This system property points the app at the failing server.
        System.setProperty("app.server.url", "http://localhost:" + down.getAddress().getPort() + "/");
        try {
            launchUntilMainScreen();
        } finally {
            down.stop(0);
        }
        // Exactly three requests were made, and after they fail the app falls back to ad-free and
        // still moves on.
        assertEquals(3, requests.get());
        assertTrue(AdConfig.isVip);
    }
}
