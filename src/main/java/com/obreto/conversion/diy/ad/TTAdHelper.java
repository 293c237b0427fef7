/*
 * Initializes the ad SDK once, building its config from AdConfig's app id and a stored
 * personalization flag. It also hands out the SDK's ad manager, and getAdManager throws until
 * initSdk has run. The personalization flag lives in the "ADNotice" preferences under "isOpen".
 * setAdNoticeOpen saves it and pushes updated data to the running SDK.
 */
package com.obreto.conversion.diy.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.obreto.conversion.diy.App;

import org.json.JSONArray;
import org.json.JSONObject;

public class TTAdHelper {
    /**
     * Set as soon as TTAdSdk.init is called, without waiting for the init callback.
     */
    private static boolean initialized = false;

    private static TTAdConfig buildConfig() {
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAppId())
                .directDownloadNetworkType()
                .data(buildPersonalAdsData(isAdNoticeOpen()))
                .useTextureView(true)
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false)
                .build();
    }

    private static void initSdkOnce(TTAdSdk.InitCallback callback) {
        if (!initialized) {
            TTAdSdk.init(App.getContext(), buildConfig(), callback);
            // Because the flag is set whatever init reports, any later initSdk call does nothing
            // and its callback is never invoked.
            initialized = true;
        }
    }

    public static TTAdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * For isOpen true the result is [{"name":"personal_ads_type","value":"1"}], and for false the
     * value is "0"; if building the JSON throws, an empty string is returned.
     */
    private static String buildPersonalAdsData(boolean isOpen) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", "personal_ads_type");
            jsonObject.put("value", isOpen ? "1" : "0");
            jsonArray.put(jsonObject);
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isAdNoticeOpen() {
        // This defaults to true until setAdNoticeOpen has saved a value.
        return App.getContext().getSharedPreferences("ADNotice", Context.MODE_PRIVATE)
                .getBoolean("isOpen", true);
    }

    public static void initSdk(TTAdSdk.InitCallback callback) {
        initSdkOnce(callback);
    }

    public static void setAdNoticeOpen(boolean isOpen) {
        App.getContext().getSharedPreferences("ADNotice", Context.MODE_PRIVATE)
                .edit().putBoolean("isOpen", isOpen).apply();
        // The update config carries only the personalization data, built from the same isOpen
        // value that was just saved.
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder()
                .data(buildPersonalAdsData(isOpen))
                .build());
    }
}
