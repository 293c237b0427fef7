/*
 * Builds the main screen: a tab bar with two icon tabs drives a non-swipeable pager that holds
 * PickerFragment and MineFragment. When ads are on, it also loads a full-screen video and shows a
 * banner and a splash ad. initData sets up the tabs before the pager, so the pager is linked to
 * tabs that already exist. Views are looked up through getCachedView, which remembers each
 * findViewById result by id.
 */
package com.obreto.conversion.diy.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.obreto.conversion.diy.ViewIds;
import com.obreto.conversion.diy.ad.AdConfig;
import com.obreto.conversion.diy.ad.AdManager;
import com.obreto.conversion.diy.ad.BaseAdActivity;
import com.obreto.conversion.diy.adapter.CanvasPagerAdapter;
import com.obreto.conversion.diy.base.BaseFragment;
import com.obreto.conversion.diy.mine.MineFragment;
import com.obreto.conversion.diy.mine.PickerFragment;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import format.conversion.diy.R;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.HashMap;

public final class MainActivity extends BaseAdActivity {
  /**
   * Fills the shared builder with this tab's icons and title and then builds the tab. The builder
   * keeps these values between calls, so each call must set all three.
   */
  private final QMUITab createTab(QMUITabBuilder tabBuilder, int normalImg, int selectImg,
      String title) {
    tabBuilder.setNormalDrawable(ContextCompat.getDrawable(this, normalImg));
    tabBuilder.setSelectedDrawable(ContextCompat.getDrawable(this, selectImg));
    tabBuilder.setText(title);
    return tabBuilder.build(this);
  }

  private final void initPager() {
    ArrayList<BaseFragment> fragments = new ArrayList();
    BaseFragment pickerFragment = new PickerFragment();
    BaseFragment mineFragment = new MineFragment();
    fragments.add(pickerFragment);
    fragments.add(mineFragment);
    QMUIViewPager pager = (QMUIViewPager) getCachedView(ViewIds.pager);
    // Pages follow list order with the picker first, matching the order in which initTabSegment
    // adds the tabs. The offscreen limit equals the page count, so both fragments stay alive. The
    // tabs are linked with false, so the tabs already added are kept rather than rebuilt from the
    // adapter.
    pager.setAdapter(new CanvasPagerAdapter(getSupportFragmentManager(), fragments));
    ((QMUIViewPager) getCachedView(ViewIds.pager)).setOffscreenPageLimit(fragments.size());
    ((QMUITabSegment) getCachedView(ViewIds.tabSegment))
        .setupWithViewPager((QMUIViewPager) getCachedView(ViewIds.pager), false);
  }

  /**
   * Swiping is disabled so pages change only through the tabs. Both tab states use 10 sp text and
   * differ only by colour and icon, and the selected icon is kept at full size.
   */
  private final void initTabSegment() {
    ((QMUIViewPager) getCachedView(ViewIds.pager)).setSwipeable(false);
    QMUITabBuilder builder = ((QMUITabSegment) getCachedView(ViewIds.tabSegment))
        .tabBuilder();
    builder.setSelectedIconScale(1.0F);
    builder.setTextSize(QMUIDisplayHelper.sp2px(this, 10), QMUIDisplayHelper.sp2px(this, 10));
    builder.setColor(Color.parseColor("#dbdbdb"), Color.parseColor("#2C5CCB"));
    builder.setDynamicChangeIconColor(false);
    builder.skinChangeWithTintColor(false);
    QMUITabSegment tabSegment = (QMUITabSegment) getCachedView(ViewIds.tabSegment);
    tabSegment.addTab(createTab(builder, R.mipmap.ic_test_media,
        R.mipmap.ic_test_media_select, "选择媒体"));
    ((QMUITabSegment) getCachedView(ViewIds.tabSegment)).addTab(createTab(builder,
        R.mipmap.ic_test_mine, R.mipmap.ic_test_mine_select, "我的"));
    ((QMUITabSegment) getCachedView(ViewIds.tabSegment)).notifyDataChanged();
  }

  /**
   * Runs only when ads are on. Each AdManager use is given this activity first, then it loads a
   * full-screen video with the flag false, shows a banner in bannerContainer and shows a splash
   * ad.
   */
  private final void initBannerAd() {
    if(!AdConfig.isVip) {
      AdManager fullScreenManager = AdManager.getInstance();
      fullScreenManager.setActivity(this);
      fullScreenManager.loadFullScreenVideo(false);
      AdManager bannerAdManager = AdManager.getInstance();
      bannerAdManager.setActivity(this);
      bannerAdManager.showBannerAd((FrameLayout) getCachedView(ViewIds.bannerContainer));
      showSplashAd();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_main;
  }

  @Override
  protected void initData() {
    this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    initTabSegment();
    initPager();
    initBannerAd();
  }

  /**
   * Looks a view up once and keeps it in viewCache. A null result is stored but reads back as
   * null, so the next call searches again.
   */
  public View getCachedView(int id) {
    if(this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(id);
    if(view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  /**
   * Created lazily on the first getCachedView call; its keys are view ids.
   */
  private HashMap viewCache;
}
