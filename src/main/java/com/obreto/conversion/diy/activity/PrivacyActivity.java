/*
 * Shows one of three bundled HTML pages in a web view, chosen by the "type" extra, with a matching
 * title and a back button that closes the screen. Once a page finishes loading, JavaScript calls
 * fill in the company name, app name and contact number, and the purchase notice page gets two
 * more calls. Callers start it through Companion.start, which puts the type into the intent.
 */
package com.obreto.conversion.diy.activity;

import android.content.Context;
import android.view.View;

import com.obreto.conversion.diy.ViewIds;
import com.obreto.conversion.diy.base.BaseActivity;
import com.obreto.conversion.diy.f.AppInitializer;
import com.obreto.conversion.diy.view.ProgressWebView;
import com.obreto.conversion.diy.view.ProgressWebView.OnPageFinishedListener;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import format.conversion.diy.R;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.HashMap;

public final class PrivacyActivity extends BaseActivity {
  public static final PrivacyActivity.Companion Companion = new PrivacyActivity.Companion();

  /**
   * Static entry point that forwards to Companion.start.
   */
  public static final void start(Context context, int type) {
    Companion.start(context, type);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_privacy;
  }

  @Override
  protected void initData() {
    ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).addLeftBackImageButton()
            .setOnClickListener(new View.OnClickListener() {
              @Override
              public final void onClick(View view) {
                finish();
              }
            });
    // Read before the listener is built because the callback captures it. A missing extra gives 0,
    // which is the privacy policy.
    final int pageType = getIntent().getIntExtra("type", 0);
    ((ProgressWebView) getCachedView(ViewIds.webView))
            .setOnPageFinishedListener(new OnPageFinishedListener() {
               // Each script call concatenates its value into a single-quoted JavaScript string,
               // and the result goes to a callback that discards it.
               @Override
               public final void onPageFinished() {
                 (
                                 (ProgressWebView) getCachedView(ViewIds.webView))
                                 .evaluateJavascript("setCompany('" + getString(R.string.companyname) + "')", SetCompanyCallback.INSTANCE);
                 (
                                 (ProgressWebView)getCachedView(ViewIds.webView))
                                 .evaluateJavascript("textModify('" + getString(org.litepal.R.string.app_name) + "')", TextModifyCallback.INSTANCE);
                 (
                                 (ProgressWebView)getCachedView(ViewIds.webView))
                                 .evaluateJavascript("setQQ('" + AppInitializer.qq + "')", SetQqCallback.INSTANCE);
                 // Only the purchase notice page gets the VIP description and a second contact
                 // call, which is named setqq in lower case.
                 if (pageType == 2) {
                   (
                                   (ProgressWebView)getCachedView(ViewIds.webView))
                                   .evaluateJavascript("setVipContent('图片视频格式转换，gif制作，文字音频提取，无广告打扰')", SetVipContentCallback.INSTANCE);
                   (
                                   (ProgressWebView)getCachedView(ViewIds.webView))
                                   .evaluateJavascript("setqq('" + AppInitializer.qq + "')", SetVipQqCallback.INSTANCE);
                 }

               }
             });
    // The listener is set before loadUrl, so it is in place when the page finishes. Type 0 shows
    // the privacy policy and 2 the purchase notice; 1 or any other value, such as 5, falls to the
    // user agreement.
    switch (pageType) {
      case 0:
        (
                (QMUITopBarLayout) this.getCachedView(ViewIds.topBar))
                .setTitle("隐私政策");
        ((ProgressWebView) this.getCachedView(ViewIds.webView))
                .loadUrl("file:///android_asset/privacy_policy.html");
        break;
      case 1:
      default:
        (
                (QMUITopBarLayout)getCachedView(ViewIds.topBar))
                .setTitle("用户协议");
        ((ProgressWebView)getCachedView(ViewIds.webView))
                .loadUrl("file:///android_asset/user_agreement.html");
        break;
      case 2:
        (
                (QMUITopBarLayout)getCachedView(ViewIds.topBar))
                .setTitle("购买须知");
        ((ProgressWebView)getCachedView(ViewIds.webView))
                .loadUrl("file:///android_asset/vip.html");
    }

  }

  /**
   * Same id-keyed lookup cache as in MainActivity; null lookups are retried on the next call.
   */
  public View getCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  private HashMap viewCache;

  public static final class Companion {
    public final void start(Context context, int type) {
      // A null context is ignored. Otherwise the activity is started with the type as an int extra
      // under "type".
      if (context != null) {
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, PrivacyActivity.class, new Pair[]{TuplesKt.to("type", type)});
      }
    }

    private Companion() {
    }
  }
}
