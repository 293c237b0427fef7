/*
 * Holds process-wide static ad settings that other classes read and change directly. It stores the
 * SDK app id, the ad slot ids, the ad and VIP switches, and the interstitial frequency counter.
 * The slot ids stay empty until their setters run. AdManager.showInterstitialAd reads and advances
 * frequencyCount against frequencyLimit. BaseAdActivity reads adType and isVip to decide whether
 * to request ads at all.
 */
package com.obreto.conversion.diy.ad;

public class AdConfig {

    /**
     * TTAdHelper.buildConfig reads this value when the SDK is initialized, so setAppId must run
     * before TTAdHelper.initSdk to take effect.
     */
    private static String appId = "1";

    // ==================== 广告位 ID ====================
    private static String interstitialId = "";
    private static String splashId = "";
    /**
     * fullVideoId is the slot used by AdManager.showInterstitialAd; splashId is the slot used by
     * AdManager.loadFullScreenVideo.
     */
    private static String fullVideoId = "";
    /**
     * Read by AdManager.showBannerAd.
     */
    private static String bannerId = "";


    /**
     * 广告开关
     */
    public static boolean adEnabled = true;
    /**
     * VIP 标记
     */
    public static boolean isVip = false;

    public static int splashCount = 0;
    public static int maxFrequency = 8;

    /**
     * 插屏广告计数器：每 frequencyLimit + 1 次请求展示一次
     */
    public static int frequencyLimit = 8;
    /**
     * Starting from 0, AdManager.showInterstitialAd cycles this value through 0..frequencyLimit,
     * and only a value of 0 lets a load through.
     */
    public static int frequencyCount = 0;
    /** 为 0 时不展示插屏广告 */
    public static int adType;

    // ==================== Getter ====================

    public static String getAppId() {
        return appId;
    }

    public static String getInterstitialId() {
        return interstitialId;
    }

    public static String getSplashId() {
        return splashId;
    }

    public static String getFullVideoId() {
        return fullVideoId;
    }

    public static String getBannerId() {
        return bannerId;
    }

    // ==================== Setter ====================

    public static void setAppId(String appId) {
        AdConfig.appId = appId;
    }

    public static void setInterstitialId(String id) {
        interstitialId = id;
    }

    public static void setSplashId(String id) {
        splashId = id;
    }

    public static void setFullVideoId(String id) {
        fullVideoId = id;
    }

    public static void setBannerId(String id) {
        bannerId = id;
    }


}
