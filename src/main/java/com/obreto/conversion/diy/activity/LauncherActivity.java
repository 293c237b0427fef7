/*
 * Starts the app behind a launch screen: it fetches ad settings from the server, stores them in
 * the static fields of AdConfig and BaseAdActivity, then either shows a splash ad or goes straight
 * to NewMainActivity. initData picks one of two config requests, and each request retries on error
 * and ends in scheduleSplash, which calls initAdSdkAndShowSplash after 500 ms. That method starts
 * the analytics and ad SDKs only when AdConfig.isVip is false and then calls loadSplashAd, whose
 * error, timeout, skip and countdown-end callbacks finish through startMainActivity.
 * AdConfig.isVip is the shared switch: any step that sets it true makes the later steps skip ads.
 */
package com.obreto.conversion.diy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.obreto.conversion.diy.ad.AdConfig;
import com.obreto.conversion.diy.ad.BaseAdActivity;
import com.obreto.conversion.diy.ad.ScreenUtils;
import com.obreto.conversion.diy.ad.TTAdHelper;
import com.obreto.conversion.diy.base.BaseActivity;
import com.obreto.conversion.diy.loginAndVip.model.AdConfigModel;
import com.obreto.conversion.diy.f.AppInitializer;
import com.obreto.conversion.diy.f.UserManager;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import format.conversion.diy.R;

import io.reactivex.rxjava3.observers.DefaultObserver;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 获取配置 -> 启动广告
 */
public class LauncherActivity extends BaseActivity {

    /**
     * Container for the splash ad view, set by LauncherActivity_ViewBinding; it is still
     * null-checked before use and cleared in onDestroy.
     */
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;
    /**
     * Shared by requestAdConfig and requestConfigFallback. Because it starts at 1, an error
     * retries while it is 1 or 2, so at most three requests run before scheduleSplash is called
     * anyway.
     */
    private int retryCount = 1;
    /**
     * When true, loadSplashAd asks for an ad only four fifths of the screen height.
     */
    private boolean shrinkAd = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initData() {
        // If the launcher is brought back to the front of an existing task, it closes at once so
        // the config and splash flow does not run a second time.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!=0){
            finish();
            return;
        }

        // frequencyCount is reset along with splashCount, so both counters start fresh for this
        // launch.
        AdConfig.splashCount = 0; //广告次数置为0
        AdConfig.frequencyCount = 0;

        AppInitializer.init();
        UserManager.getInstance().loadUser();

        // The stored app id is used as the config key only when it is not the value "1" and a
        // splash ad id exists. Otherwise requestConfigFallback fetches with a fixed key and also
        // fills in the ad ids.
        if (!"1".equals(AdConfig.getAppId()) && !TextUtils.isEmpty(AdConfig.getSplashId())) {
            requestAdConfig();
        } else {
            requestConfigFallback();
        }
    }

    private void requestAdConfig() {
        RxHttpFormParam httpParams = RxHttp.postForm("api/queryConfigByKey");
        httpParams.add("key", AdConfig.getAppId());
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle, so the callbacks can touch views and static config directly.
        ObservableLife<AdConfigModel> adConfigModelObservableLife = (ObservableLife<AdConfigModel>) httpParams.asClass(AdConfigModel.class).to(RxLife.toMain(this));
        adConfigModelObservableLife.subscribe(new DefaultObserver<AdConfigModel>() {
            @Override
            public void onNext(AdConfigModel adConfigModel) {
                // Only a code of 200 with a non-null obj map is read in detail. Any other reply
                // just sets isVip from closeAd: closeAd 1 hides ads and anything else shows them.
                if (adConfigModel.getCode() == 200) {
                    Map<String, String> zone = adConfigModel.getObj();
                    if (zone != null) {
                        String status = zone.get("status");
                        // 状态查询
                        if ("0".equals(status) && "1.1".equalsIgnoreCase(zone.get(getString(R.string.channel)))) {
                            AdConfig.isVip = true;
                        }else {
                            // 华为、vivo 渠道按 closeAd 关闭广告
                            String channel = getString(R.string.channel);
                            // A closeAd of -1 means it is not applied. For the two listed channel
                            // values, any other closeAd decides on its own, with 1 meaning no ads.
                            if(adConfigModel.getCloseAd() != -1 && ("huawei".equals(channel) || "vivo".equals(channel))){
                                AdConfig.isVip = adConfigModel.getCloseAd() == 1;
                            } else {
                                AdConfig.isVip = "1.1".equalsIgnoreCase(zone.get(getString(R.string.channel)));
                            }
                        }
                        // These two entries are parsed into maxFrequency and frequencyLimit. An
                        // empty value is skipped, and a non-numeric one is logged and leaves the
                        // old value in place.
                        if (!TextUtils.isEmpty(zone.get("meizu"))) {
                            try {
                                AdConfig.maxFrequency = Integer.parseInt(zone.get("meizu"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!TextUtils.isEmpty(zone.get("baidu"))) {
                            try {
                                AdConfig.frequencyLimit = Integer.parseInt(zone.get("baidu"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        // The ad type from the reply sets BaseAdActivity.adIntervalMs: 0 gives
                        // 120000 ms, 1 gives 60000 ms and 2 gives 30000 ms, while any other type
                        // leaves the interval unchanged. Status "0" overrides the reply and forces
                        // type 0 with 120000 ms.
                        AdConfig.adType = adConfigModel.getVacation();
                        if ("0".equals(status)) {//如果app状态查询不让显示广告直接改为0
                            BaseAdActivity.adIntervalMs = 120 * 1000; //展示时间改为2分钟
                            AdConfig.adType = 0;
                        } else if (AdConfig.adType == 0) {
                            BaseAdActivity.adIntervalMs = 120 * 1000; //展示时间改为2分钟
                        } else if (AdConfig.adType == 1) {
                            BaseAdActivity.adIntervalMs = 60 * 1000; //展示时间改为1分钟
                        } else if (AdConfig.adType == 2) {
                            BaseAdActivity.adIntervalMs = 30 * 1000; //展示时间改为30秒钟
                        }
                    } else {
                        AdConfig.isVip = adConfigModel.getCloseAd() == 1;
                    }
                } else {
                    AdConfig.isVip = adConfigModel.getCloseAd() == 1;
                }
                // Every reply, whatever its content, moves on to the splash step.
                scheduleSplash();
            }

            @Override
            public void onError(Throwable throwable) {
                // Trace: the first error raises retryCount from 1 to 2 and retries, and the second
                // raises it to 3 and retries. The third sees 3 > 2 and proceeds with whatever
                // config is already in AdConfig.
                if (retryCount > 2) {
                    scheduleSplash();
                } else {//如果3次还是失败不继续尝试
                    retryCount++;
                    requestAdConfig(); //失败重新请求
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void finish() {
        // Passing 0 for both animations removes the transition when the launcher closes, so the
        // hand-off to the next screen has no exit animation.
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void scheduleSplash() {
        // 没有开屏广告位时不展示广告
        if (TextUtils.isEmpty(AdConfig.getSplashId())) {
            AdConfig.isVip = true;
        }
        // The delay is posted on the main looper, so initAdSdkAndShowSplash runs on the UI thread
        // after the config callback has returned.
        new Handler(getMainLooper()).postDelayed(() -> initAdSdkAndShowSplash(), 500);
    }


    /**
     * Starts the analytics SDK with this build's channel name and automatic page collection; it is
     * reached only when ads are enabled.
     */
    private void initUmengSdk(){
        // 在应用启动时将Page采集模式设置为：
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    //穿山甲加载开屏广告
    private void   initAdSdkAndShowSplash() {
        // With ads enabled, it starts analytics and then loads the splash ad, initialising the ad
        // SDK first if it is not already ready. With ads off, it goes straight to the main screen.
        if (!AdConfig.isVip) {
            initUmengSdk();

            Log.i("广告TAG", "开始初始化");
            if (TTAdSdk.isInitSuccess()) {
                Log.i("广告TAG", "初始化成功1");
                loadSplashAd();
            } else {
                TTAdHelper.initSdk(new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        Log.i("广告TAG", "初始化成功");
                        //开启开屏广告show
                        loadSplashAd();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        Log.i("广告TAG", "初始化失败");
                        // A failed SDK init switches ads off for the session and leaves the
                        // launcher.
                        AdConfig.isVip = true;
                        startMainActivity();
                    }
                });
            }
        } else {
            startMainActivity();
        }
    }

    //开屏加载
    private void loadSplashAd() {
        // The requested ad size is the whole screen, given in dp for express ads and in pixels for
        // image ads.
        float expressViewWidth = ScreenUtils.getScreenWidthDp(LauncherActivity.this);
        final int widthPx = ScreenUtils.getScreenWidthPx(this);
        int heightPx = ScreenUtils.getScreenHeightPx(this);

        float expressViewHeight = ScreenUtils.pxToDp(LauncherActivity.this, heightPx);

        // Example: a 2400 px tall screen asks for a 1920 px image height, and the dp height is cut
        // by the same factor.
        if (shrinkAd) {
            expressViewHeight = expressViewHeight * 4 / 5f;
            heightPx = (int) (heightPx * 4 / 5f);
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getSplashId())
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(widthPx, heightPx)
                .build();

        // 3000 is the load timeout in milliseconds; if no ad arrives in time, onTimeout opens the
        // main screen.
        TTAdHelper.getAdManager().createAdNative(this).loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG",String.valueOf(message));
                startMainActivity();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                Log.d("广告TAG","开屏广告请求成功");
                if (ttSplashAd == null) {
                    return;
                }
                View view = ttSplashAd.getSplashView();
                // The ad view is attached only while the activity is alive and the container
                // exists; otherwise the launcher moves on at once.
                if (view != null && mSplashContainer != null && !LauncherActivity.this.isFinishing()) {
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(view);
                    mSplashContainer.setVisibility(View.VISIBLE);
                    // If ads were switched off in the meantime, the view is still shown, but
                    // neither it nor its container takes clicks.
                    if(AdConfig.isVip){
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);
                        view.setClickable(false);
                        view.setEnabled(false);
                    }
                } else {
                    startMainActivity();
                }
                // Skip and countdown end both leave through startMainActivity; clicks and
                // impressions are only logged.
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("广告TAG","onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("广告TAG","onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        //开屏广告跳过
                        Log.d("广告TAG","onAdSkip");
                        startMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        //开屏广告倒计时结束
                        Log.d("广告TAG","onAdTimeOver");
                        startMainActivity();
                    }
                });
                // A download listener is attached only to ads whose interaction type is a
                // download.
                if (ttSplashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });
                }
            }

            @Override
            public void onTimeout() {
                startMainActivity();
            }
        }, 3000);
    }

    /**
     * Config request used when no usable app id or splash id is stored. It queries with a fixed
     * key and, on a 200 reply with a map, stores the ad ids from that map before applying the same
     * interval and frequency rules as requestAdConfig.
     */
    private void requestConfigFallback() {
        RxHttpFormParam httpParams = RxHttp.postForm("api/queryConfigByKey");
        httpParams.add("key", "format.conversion.diy");
        ObservableLife<AdConfigModel> adConfigModelObservableLife = (ObservableLife<AdConfigModel>) httpParams.asClass(AdConfigModel.class).to(RxLife.toMain(this));
        adConfigModelObservableLife.subscribe(new DefaultObserver<AdConfigModel>() {
            @Override
            public void onNext(AdConfigModel adConfigModel) {
                if (adConfigModel.getCode() == 200) {
                    Map<String, String> zone = adConfigModel.getObj();
                    if (zone != null) {
                        // Each ad id comes from its own entry in the reply map, and a missing
                        // entry passes null to its setter. If getSplashId then returns empty,
                        // scheduleSplash turns ads off.
                        AdConfig.setAppId(zone.get("appName"));
                        AdConfig.setInterstitialId(zone.get("huawei"));
                        AdConfig.setSplashId(zone.get("vivo"));
                        AdConfig.setFullVideoId(zone.get("xiaomi"));
                        AdConfig.setBannerId(zone.get("oppo"));
                        // 华为、vivo 渠道按 closeAd 关闭广告
                        String channel = getString(R.string.channel);
                        if(adConfigModel.getCloseAd() != -1 && ("huawei".equals(channel) || "vivo".equals(channel))){
                            AdConfig.isVip = adConfigModel.getCloseAd() == 1;
                        } else {
                            // Unlike in requestAdConfig, status plays no part in isVip here. Ads
                            // are off only through closeAd on the two listed channels, or through
                            // a "1.1" value under this build's channel name.
                            AdConfig.isVip = "1.1".equalsIgnoreCase(zone.get(getString(R.string.channel)));
                        }
                        // Same interval mapping as in requestAdConfig, applied here before the
                        // frequency entries are parsed.
                        AdConfig.adType = adConfigModel.getVacation();
                        String status = zone.get("status");
                        if ("0".equals(status)) {
                            BaseAdActivity.adIntervalMs = 120 * 1000; //展示时间改为2分钟
                            AdConfig.adType = 0;
                        } else if (AdConfig.adType == 0) {
                            BaseAdActivity.adIntervalMs = 120 * 1000; //展示时间改为2分钟
                        } else if (AdConfig.adType == 1) {
                            BaseAdActivity.adIntervalMs = 60 * 1000; //展示时间改为1分钟
                        } else if (AdConfig.adType == 2) {
                            BaseAdActivity.adIntervalMs = 30 * 1000; //展示时间改为30秒钟
                        }
                        if (!TextUtils.isEmpty(zone.get("meizu"))) {
                            try {
                                AdConfig.maxFrequency = Integer.parseInt(zone.get("meizu"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!TextUtils.isEmpty(zone.get("baidu"))) {
                            try {
                                AdConfig.frequencyLimit = Integer.parseInt(zone.get("baidu"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        AdConfig.isVip = adConfigModel.getCloseAd() == 1;
                    }
                } else {
                    AdConfig.isVip = adConfigModel.getCloseAd() == 1;
                }
                scheduleSplash();
            }

            @Override
            public void onError(Throwable throwable) {
                if(retryCount > 2){
                    scheduleSplash();
                }else {//如果3次还是失败不继续尝试
                    retryCount++;
                    requestConfigFallback(); //失败重新请求
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Every exit from the launcher goes through here. finish() is the override above, so the
     * switch has no exit animation.
     */
    private void startMainActivity() {
        startActivity(new Intent(context, NewMainActivity.class));
        finish();
    }
    @Override
    protected void onDestroy() {
        // Removes the splash ad view so the container no longer holds it once the activity is
        // destroyed.
        if(mSplashContainer!=null){
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
}
