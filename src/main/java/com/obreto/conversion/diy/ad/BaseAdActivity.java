/*
 * Base class for screens that run their work only after an ad or VIP gate. Subclasses start a gate
 * with checkAdAndProceed, checkIntervalThenAd, showAd, showInterstitialAd or showSplashAd, and get
 * one of two callbacks. onAdFinished runs when an AdCloseEvent arrives while the static
 * pendingActivity holds this class's name. onAdFailed runs when a DialogCloseEvent arrives while
 * this instance's pendingAdClose is set. pendingActivity is shared by all screens, so only the
 * most recent gate request is tracked.
 */
package com.obreto.conversion.diy.ad;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;

import com.obreto.conversion.diy.base.BaseActivity;
import com.obreto.conversion.diy.f.UserManager;
import com.obreto.conversion.diy.loginAndVip.ui.RegisterActivity;
import com.obreto.conversion.diy.loginAndVip.ui.VipActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 广告基类
 */
public abstract class BaseAdActivity extends BaseActivity {

    /** 等待广告关闭后处理业务的Activity名称 */
    public static String pendingActivity;

    /** 广告间隔时间（毫秒），2分钟 */
    public static long adIntervalMs = 2 * 60 * 1000;
    /** 上次广告展示时间戳 */
    public static long lastAdShownTime = 0;

    /**
     * Set before an interstitial request, and cleared either when the ad loads in AdManager or
     * when a DialogCloseEvent is handled.
     */
    protected boolean pendingAdClose = false;

    // ==================== 生命周期 ====================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }

    // ==================== 回调方法 ====================

    protected void onAdFailed() {}

    protected void onAdFinished(){}

    protected boolean hasStoragePermission(Context context) {
        int write = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read = context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both the read and the write storage permissions must be granted for this to return true.
        return write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED;
    }

    protected void showInterstitialAd() {
        // A VIP user gets onAdFailed straight away, so the caller's no-ad path runs without a
        // request.
        if (AdConfig.isVip) {
            onAdFailed();
            return;
        }
        pendingAdClose = true;
        AdManager manager = AdManager.getInstance();
        manager.setActivity(baseActivity);
        manager.showInterstitialAd();
    }

    protected void showSplashAd() {
        boolean isVip = AdConfig.isVip;
        // The check on adType is what separates this method from showInterstitialAd; past it, the
        // request and its outcome are identical.
        int adType = AdConfig.adType;

        // VIP 用户或 adType 为 0 时不展示广告
        if (isVip || adType == 0) {
            onAdFailed();
            return;
        }
        pendingAdClose = true;
        AdManager manager = AdManager.getInstance();
        manager.setActivity(baseActivity);
        manager.showInterstitialAd();
    }

    /**
     * 非 VIP 时在指定容器中加载并展示 Banner 广告，adType 非 0 时再展示插屏广告
     */
    protected void showBannerAd(ViewGroup container) {
        if (AdConfig.isVip) {
            return;
        }

        AdManager manager = AdManager.getInstance();
        manager.setActivity(this);
        manager.showBannerAd(container);

        // The interstitial follows the banner only for a nonzero adType, and its outcome arrives
        // through onAdFailed, never onAdFinished.
        if (AdConfig.adType != 0) {
            showInterstitialAd();
        }
    }

    // ==================== VIP 判断（VIP 直接执行业务，否则先走广告或VIP弹窗） ====================
    protected void checkAdAndProceed() {
        if (AdConfig.isVip){
            // Here AdConfig.isVip is the app-wide flag, while UserManager.isVip is the account
            // state. Only a logged-in account with VIP gets onAdFinished directly, and the others
            // are sent to register or buy.
            if (!UserManager.getInstance().isLoggedIn()) {
                RegisterActivity.start(this, true);
            } else if (UserManager.getInstance().isVip()) {
                onAdFinished();
            } else {
                Intent intent = new Intent(baseActivity, VipActivity.class);
                baseActivity.startActivity(intent);
            }
        } else {
            String name = this.getClass().getName();
            // The class name is recorded so that only this screen type reacts to the AdCloseEvent
            // that ends the gate.
            pendingActivity = name;
            final AdManager manager = AdManager.getInstance();
            manager.setActivity(baseActivity);
            manager.showAdOrVipGate(true, true);
        }
    }

    protected void checkIntervalThenAd() {
        if (AdConfig.isVip){
            onAdFinished();
        } else {
            // 距离上一个广告展示不足 adIntervalMs 时跳过广告，直接执行回调
            long now = System.currentTimeMillis();
            // With adIntervalMs 120000 and an ad at time 1000000, a call at 1090000 gives 90000,
            // which is below the limit, so onAdFinished runs at once. While lastAdShownTime is 0,
            // the difference is the full clock value and the gate runs.
            if (now - lastAdShownTime < adIntervalMs) {
                onAdFinished();
                return;
            }

            String name = this.getClass().getName();
            pendingActivity = name;
            final AdManager manager = AdManager.getInstance();
            manager.setActivity(baseActivity);
            // With alwaysGate false and a non-VIP user, ads switched off lead straight to
            // AdCloseEvent and thus onAdFinished.
            manager.showAdOrVipGate(false, false);
        }
    }

    /**
     * Runs the screen's work in onAdFinished, after the ad or VIP gate.
     */
    protected void showAd() {
        if (AdConfig.isVip) {
            // For VIP, checkIntervalThenAd calls onAdFinished at once.
            checkIntervalThenAd();
        } else {
            checkAdAndProceed();
        }
    }

    protected void saveDeniedState(boolean isDenied) {
        SharedPreferences prefs = getSharedPreferences("PermissionState", Context.MODE_PRIVATE);
        // Stored under the "isDenied" key in the "PermissionState" preferences file.
        prefs.edit().putBoolean("isDenied", isDenied).apply();
    }

    // ==================== EventBus 监听 ====================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        // The name is cleared before onAdFinished, so a later AdCloseEvent cannot run the work
        // twice; two live instances of the same class would both match.
        if (this.getClass().getName().equals(pendingActivity)) {
            pendingActivity = null;
            onAdFinished();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(DialogCloseEvent event) {
        // The flag is checked and cleared together, so repeated DialogCloseEvents call onAdFailed
        // at most once per request.
        if (pendingAdClose) {
            pendingAdClose = false;
            onAdFailed();
        }
    }
}
