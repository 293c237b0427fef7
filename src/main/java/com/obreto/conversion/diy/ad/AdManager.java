/*
 * Single shared ad controller built on the ad SDK's native loader. It works against whichever
 * activity was last passed to setActivity. It reports outcomes only through EventBus: an
 * AdCloseEvent means the gated flow is done, and a DialogCloseEvent means no interstitial was
 * shown. Interstitial requests pass through the on/off switches and the frequency counter in
 * AdConfig. The full-screen video path either shows a preloaded ad or loads and shows one, and
 * after each close it preloads the next ad without showing it. Banners are inserted into their
 * container only after rendering succeeds.
 */
package com.obreto.conversion.diy.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obreto.conversion.diy.App;
import com.obreto.conversion.diy.f.UserManager;
import com.obreto.conversion.diy.loginAndVip.ui.RegisterActivity;
import com.obreto.conversion.diy.loginAndVip.ui.VipActivity;
import com.obreto.conversion.diy.loginAndVip.ui.VipDialog;
import com.obreto.conversion.diy.loginAndVip.ui.VipDialogCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

@SuppressLint("StaticFieldLeak")
public class AdManager {
    /**
     * Created lazily by getInstance and kept for the life of the process, together with the last
     * activity given to setActivity.
     */
    private static AdManager instance;
    private TTAdNative ttAdNative;
    private Activity activity;
    /**
     * Holds an ad preloaded by loadFullScreenVideo(false) until showFullScreenVideo shows it; it
     * is set back to null when that ad closes.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;

    private AdManager() {
        // TTAdHelper.getAdManager throws a RuntimeException if the SDK was never initialized, so
        // TTAdHelper.initSdk must run before the first getInstance call.
        ttAdNative = TTAdHelper.getAdManager().createAdNative(App.getContext());
    }

    private void postAdCloseEvent() {
        EventBus.getDefault().post(new AdCloseEvent());
    }

    private void postDialogCloseEvent() {
        EventBus.getDefault().post(new DialogCloseEvent());
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        // If the loader is null, it is created again on this call, using the same SDK manager.
        if (instance.ttAdNative == null) {
            instance.ttAdNative = TTAdHelper.getAdManager().createAdNative(App.getContext());
        }
        return instance;
    }

    /**
     * When nothing is preloaded, the ad is loaded with showAfterLoad true, so it shows as soon as
     * it arrives and a load error still posts AdCloseEvent for the waiting screen.
     */
    private void showFullScreenVideo() {
        if (fullScreenVideoAd == null) {
            loadFullScreenVideo(true);
        } else {
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdClose() {
                    Log.d("广告TAG", "Callback --> FullVideoAd close");
                    // The field is cleared before preloading, so a show request made before the
                    // next load completes takes the load-and-show path.
                    fullScreenVideoAd = null;
                    postAdCloseEvent();
                    // Starts preloading the next video so a later showFullScreenVideo can show it
                    // without waiting.
                    loadFullScreenVideo(false);
                }

                @Override
                public void onAdShow() {
                    Log.d("广告TAG", "Callback --> FullVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                }

                @Override
                public void onSkippedVideo() {
                    Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                }

                @Override
                public void onVideoComplete() {
                    Log.d("广告TAG", "Callback --> FullVideoAd complete");
                }
            });
            // Shows in the activity last passed to setActivity, so that call must come first.
            fullScreenVideoAd.showFullScreenVideoAd(activity);
        }
    }

    /**
     * 加载并展示插屏全屏广告
     */
    public void showInterstitialAd() {
        // When ads are off, the user is VIP, or the loader is missing, the else branch posts
        // DialogCloseEvent so the waiting screen gets onAdFailed.
        if (ttAdNative != null && AdConfig.adEnabled && !AdConfig.isVip) {
            // Only a zero counter goes on to load an ad. Every skipped request, and a load that
            // fails, posts DialogCloseEvent, so the waiting screen gets onAdFailed.
            if (AdConfig.frequencyCount == 0) {
                AdConfig.frequencyCount++;
            } else {
                AdConfig.frequencyCount++;
                // With frequencyLimit 8, request 1 moves the counter from 0 to 1 and loads.
                // Requests 2 to 9 are skipped, and the ninth moves it from 8 to 9 and resets it to
                // 0. Request 10 loads again, giving one load per nine requests.
                if (AdConfig.frequencyCount == AdConfig.frequencyLimit + 1) {
                    AdConfig.frequencyCount = 0;
                }
                postDialogCloseEvent();
                return;
            }

            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(AdConfig.getFullVideoId())
                    .setExpressViewAcceptedSize(500, 500)
                    .setSupportDeepLink(true)
                    .setOrientation(1)
                    .build();

            ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    // The ad shows, so the asking screen no longer waits on a failure event.
                    if (activity instanceof BaseAdActivity) {
                        ((BaseAdActivity) activity).pendingAdClose = false;
                    }
                    // No interaction listener is attached here, so closing this ad posts neither
                    // event.
                    ad.showFullScreenVideoAd(activity);
                }

                @Override
                public void onFullScreenVideoCached() {
                }

                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                }

                @Override
                public void onError(int code, String message) {
                    Log.i("广告TAG", "插屏广告，" + code + " : " + message);
                    // A load error turns into onAdFailed for the screen that still has
                    // pendingAdClose set.
                    postDialogCloseEvent();
                }
            });
        } else {
            postDialogCloseEvent();
        }
    }

    /**
     * 加载全屏广告
     */
    public void loadFullScreenVideo(boolean showAfterLoad) {
        // Uses the splash slot id with no size or orientation, unlike the interstitial request.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getSplashId())
                .build();

        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // In preload mode the ad is only stored, and showFullScreenVideo attaches its own
                // close listener when it shows it.
                if (!showAfterLoad) {
                    fullScreenVideoAd = ad;
                } else {
                    ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdClose() {
                            Log.d("广告TAG", "Callback --> FullVideoAd close");
                            // Closing posts AdCloseEvent, which ends the gate for the screen named
                            // in BaseAdActivity.pendingActivity, and then preloads the next ad.
                            postAdCloseEvent();
                            loadFullScreenVideo(false);
                        }

                        @Override
                        public void onAdShow() {
                            Log.d("广告TAG", "Callback --> FullVideoAd show");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Log.d("广告TAG", "Callback --> FullVideoAd bar click");
                        }

                        @Override
                        public void onSkippedVideo() {
                            Log.d("广告TAG", "Callback --> FullVideoAd skipped");
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.d("广告TAG", "Callback --> FullVideoAd complete");
                        }
                    });
                    ad.showFullScreenVideoAd(activity);
                }
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }

            @Override
            public void onError(int code, String message) {
                Log.i("广告TAG", "全屏视频广告，" + code + " : " + message);
                // Only a load that was meant to show reports failure as AdCloseEvent, so the
                // waiting screen continues. A failed preload leaves fullScreenVideoAd null, and
                // the next showFullScreenVideo loads again.
                if (showAfterLoad) {
                    postAdCloseEvent();
                }
            }
        });
    }

    /**
     * Returns this so the call can be chained before a show method.
     */
    public AdManager setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * 显示底部Banner广告
     *
     * @param container 广告容器
     */
    public void showBannerAd(final ViewGroup container) {
        // Nothing is requested when ads are off or the user is VIP, and the container is left
        // untouched.
        if (!AdConfig.adEnabled || AdConfig.isVip) return;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerId())
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(600, 90)
                .build();

        ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Up to three ads are requested but only the first is used; an empty list has none.
                if (ads.isEmpty() || ads.get(0) == null) return;

                TTNativeExpressAd ad = ads.get(0);
                // 15000 ms means the banner rotates every 15 seconds.
                ad.setSlideIntervalTime(15000);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float w, float h) {
                        // The rendered view replaces whatever the container held before; a null
                        // container means the ad is rendered but never shown.
                        if (container != null) {
                            container.removeAllViews();
                            container.addView(view);
                        }
                    }
                });

                DislikeInfo dislikeInfo = ad.getDislikeInfo();
                // A dislike dialog is attached only when the ad offers at least one filter word.
                // Picking any word clears the container, which removes the banner.
                if (dislikeInfo != null
                        && dislikeInfo.getFilterWords() != null
                        && !dislikeInfo.getFilterWords().isEmpty()) {
                    FilterDialog dialog = new FilterDialog(activity, dislikeInfo);
                    dialog.setOnFilterSelectListener(word -> container.removeAllViews());
                    ad.setDislikeDialog(dialog);
                }

                // Rendering triggers onRenderSuccess or onRenderFail above, and only success puts
                // the view on screen.
                ad.render();
            }

            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
            }
        });
    }

    /**
     * There are three outcomes. When ads are on and the user is not VIP, VipDialog shows:
     * confirming VIP posts AdCloseEvent at once, and closing the dialog plays a full-screen video
     * whose close posts it. When alwaysGate is set and ads are on for a VIP, the register or VIP
     * screen opens and no event is posted. Otherwise AdCloseEvent is posted immediately.
     */
    public void showAdOrVipGate(boolean alwaysGate, boolean showFreeLabel) {
        if (AdConfig.adEnabled && !AdConfig.isVip) {
            VipDialog.showIfNeeded(activity, new VipDialogCallback() {
                @Override public void onVipConfirmed() { postAdCloseEvent(); }
                @Override public void onDialogClosed() {
                    showFullScreenVideo();
                }
            }, showFreeLabel);
        } else if (alwaysGate && AdConfig.adEnabled){
            if (!UserManager.getInstance().isLoggedIn()) {
                RegisterActivity.start(activity, true);
            } else {
                activity.startActivity(new Intent(activity, VipActivity.class));
            }
        } else {
            postAdCloseEvent();
        }
    }
}
