/*
 * Checks the settings screen, the "我的" tab of MainActivity, feedback, about us and the three
 * policy pages. Rows are tapped through clickRow and row, which scroll a RecyclerView position
 * into view before using its view holder. Policy pages go through assertPage, which compares the
 * loaded asset URL and the script run after loading, and checks that the asset defines the
 * functions it needs.
 */
package com.obreto.conversion.diy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obreto.conversion.diy.AppDriver;
import com.obreto.conversion.diy.ad.TTAdHelper;
import com.obreto.conversion.diy.adapter.MineIconAdapter;
import com.obreto.conversion.diy.f.AppInitializer;
import com.obreto.conversion.diy.loginAndVip.ui.RegisterActivity;
import com.obreto.conversion.diy.view.ProgressWebView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import format.conversion.diy.R;

/** The settings screen and the "我的" tab, feedback, about us and the policy pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    @Test
    public void settingsRowsOpenTheirScreensAndTheAdNoticeSwitchFlips() throws Exception {
        MineActivity mine = AppDriver.launch(MineActivity.class);
        TextView name = mine.findViewById(R.id.tv_personal);
        // A logged-out user sees "登录/注册" in place of a name, and tapping it starts
        // RegisterActivity.
        assertEquals("登录/注册", name.getText().toString());
        name.performClick();
        assertEquals(RegisterActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        // The VIP icon also starts RegisterActivity, but with the "isBuy" extra set to true.
        mine.findViewById(R.id.ivVip).performClick();
        Intent buy = AppDriver.nextStarted();
        assertEquals(RegisterActivity.class.getName(), buy.getComponent().getClassName());
        assertTrue(buy.getBooleanExtra("isBuy", false));

        RecyclerView rows = mine.findViewById(R.id.recycler_mine);
        // Rows 1 and 2 start the feedback and about-us screens.
        assertEquals(FeedbackActivity.class.getName(), clickRow(rows, 1).getComponent().getClassName());
        assertEquals(AboutUsActivity.class.getName(), clickRow(rows, 2).getComponent().getClassName());
        // Only the "type" extra of rows 3 and 4 is checked; 0 and 1 are the values that assertPage
        // maps to "隐私政策" and "用户协议".
        assertEquals(0, clickRow(rows, 3).getIntExtra("type", -1));
        assertEquals(1, clickRow(rows, 4).getIntExtra("type", -1));

        // In the adapter's data, position 5 holds the icon resource of the ad-notice row, which
        // changes with the switch.
        MineIconAdapter adapter = (MineIconAdapter) rows.getAdapter();
        // The notice starts open, so the first tap closes it and the second opens it again, each
        // with its own icon and toast.
        assertTrue(TTAdHelper.isAdNoticeOpen());
        row(rows, 5).performClick();
        // Run pending work after the tap so the flag, the icon and the toast are all updated
        // before they are asserted.
        AppDriver.run(100);
        assertFalse(TTAdHelper.isAdNoticeOpen());
        assertEquals(R.mipmap.icon_set_notice_close, (int) adapter.getData().get(5));
        assertEquals("个性化推荐已关闭", ShadowToast.getTextOfLatestToast());
        row(rows, 5).performClick();
        AppDriver.run(100);
        assertTrue(TTAdHelper.isAdNoticeOpen());
        assertEquals(R.mipmap.icon_set_notice_open, (int) adapter.getData().get(5));
        assertEquals("个性化推荐已开启", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMineTabsNameRowOpensRegister() throws Exception {
        AppDriver.initAdSdk();
        MainActivity main = AppDriver.launch(MainActivity.class);
        // A tap on the second tab, "我的".
        View tab = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabSegment)).getChildAt(0)).getChildAt(1);
        long now = SystemClock.uptimeMillis();
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        AppDriver.run(300);
        // After the tap the pager shows item 1, the "我的" page, whose name row is then tapped.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        main.findViewById(R.id.tv_personal).performClick();
        assertEquals(RegisterActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void feedbackThanksAndCloses() {
        FeedbackActivity feedback = AppDriver.launch(FeedbackActivity.class);
        // Submitting with no input still thanks the user and finishes the screen.
        feedback.findViewById(R.id.feedbackSubmit).performClick();
        assertEquals("谢谢您的宝贵建议~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutUsShowsVersionServiceQqAndHours() {
        // init sets AppInitializer.serviceQq, which the expected text is built from.
        AppInitializer.init();
        AboutUsActivity about = AppDriver.launch(AboutUsActivity.class);
        List<String> shown = AppDriver.texts(about.getWindow().getDecorView());
        assertTrue(shown.contains("V1.1"));
        assertTrue(shown.contains("客服QQ: " + AppInitializer.serviceQq));
        // The working-hours line must be the last text in the view tree.
        assertTrue(shown.get(shown.size() - 1).startsWith("客服工作时间"));
    }

    @Test
    public void eachPolicyPageLoadsItsAssetWhichDefinesTheScriptsCalled() throws Exception {
        // init sets AppInitializer.qq, which is part of each expected script.
        AppInitializer.init();
        assertPage(0, "隐私政策", "privacy_policy.html", "setQQ('" + AppInitializer.qq + "')");
        assertPage(1, "用户协议", "user_agreement.html", "setQQ('" + AppInitializer.qq + "')");
        // Unlike the other two pages, "vip.html" is expected to run the lower-case setqq.
        assertPage(2, "购买须知", "vip.html", "setqq('" + AppInitializer.qq + "')");
    }

    private static Intent clickRow(RecyclerView rows, int position) throws InterruptedException {
        // Returns the intent the tapped row started.
        row(rows, position).performClick();
        return AppDriver.nextStarted();
    }

    /** The row at the position, scrolled into view. */
    private static View row(RecyclerView rows, int position) throws InterruptedException {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so scroll
        // first and let the layout run.
        rows.scrollToPosition(position);
        AppDriver.run(100);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void assertPage(int type, String title, String asset, String lastScript) throws Exception {
        Intent intent = new Intent(AppDriver.app(), PrivacyActivity.class).putExtra("type", type);
        PrivacyActivity page = AppDriver.launch(PrivacyActivity.class, intent);
        QMUITopBarLayout topBar = page.findViewById(R.id.topBar);
        assertEquals(title, topBar.getTopBar().getTitle().toString());
        ProgressWebView web = page.findViewById(R.id.webView);
        assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());

        // Robolectric does not load pages, so onPageFinished is called on the page's own
        // WebViewClient; the last script it evaluates must be the expected QQ call.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(lastScript, shadowOf(web).getLastEvaluatedJavascript());
        String html;
        try (InputStream in = AppDriver.app().getAssets().open(asset)) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // "vip.html" must define five functions, setQQ and setqq among them; the other two pages
        // must define three.
        for (String function : type == 2
                ? new String[]{"setCompany", "textModify", "setQQ", "setVipContent", "setqq"}
                : new String[]{"setCompany", "textModify", "setQQ"}) {
            assertTrue(asset + " defines " + function, html.contains("function " + function + "("));
        }
    }
}
