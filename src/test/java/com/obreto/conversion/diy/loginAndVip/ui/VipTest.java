/*
 * Buys VIP through VipActivity under Robolectric, with a fresh account that setUp registers and
 * logs in, so the screen has a user. PayTask.resultStatus and AccountApi.paid are static and
 * decide how a payment ends. Each test sets them before tapping openVip, and tearDown puts them
 * back to unpaid, since a leftover paid state would carry into the next test.
 */
package com.obreto.conversion.diy.loginAndVip.ui;

import static com.obreto.conversion.diy.AppDriver.waitFor;
import static com.obreto.conversion.diy.loginAndVip.ui.AccountSteps.newAccount;
import static com.obreto.conversion.diy.loginAndVip.ui.AccountSteps.register;
import static com.obreto.conversion.diy.loginAndVip.ui.AccountSteps.shownTips;
import static com.obreto.conversion.diy.loginAndVip.ui.AccountSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obreto.conversion.diy.AppDriver;
import com.obreto.conversion.diy.f.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import format.conversion.diy.R;
import standin.server.AccountApi;
import standin.server.AppServer;

/** Buying VIP, against the stand-in server and the Alipay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    @Before
    public void setUp() throws Exception {
        AppServer.start(0);
        UserManager.getInstance().logout();
        register(newAccount(), "123456");
    }

    @After
    public void tearDown() {
        PayTask.resultStatus = "6001";
        AccountApi.paid = false;
    }

    @Test
    public void pricesFailingOfferARetryThenPayingAnswersUnpaid() throws Exception {
        // Nothing answers at the server's address.
        System.setProperty("app.server.url", "http://127.0.0.1:9/");
        // With no server answering, loading the prices fails and a "会员数据加载失败" tip with a "重试"
        // button is shown.
        VipActivity vip = AppDriver.launch(VipActivity.class);
        waitFor(() -> shownTips().contains("会员数据加载失败"));
        // The retry only succeeds if this start makes the app's server address answer again.
        AppServer.start(0);
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), "重试");
        TextView openVip = vip.findViewById(R.id.openVip);
        // openVip shows a "¥" price only once the plans have loaded, so this waits for the retried
        // request.
        waitFor(() -> openVip.getText().toString().contains("¥"));
        List<String> shown = AppDriver.texts(vip.getWindow().getDecorView());
        assertTrue(shown.contains("¥68"));
        assertTrue(shown.contains("¥38"));
        assertTrue(shown.contains("¥18"));
        // The first plan, ¥68, is chosen at first; tapping vipLayout3 moves the choice and the
        // button text to ¥18.
        assertEquals("¥68  开通VIP", openVip.getText().toString());
        tap(vip, R.id.vipLayout3);
        assertEquals("¥18  开通VIP", openVip.getText().toString());

        // PayTask still answers "6001", so the app shows "支付取消", saves no VIP and keeps the screen
        // open.
        tap(vip, R.id.openVip);
        waitFor(() -> shownTips().contains("支付取消"));
        assertFalse(UserManager.getInstance().isVip());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void paidAnswerSavesVipAndTheUserCentreShowsIt() throws Exception {
        VipActivity vip = AppDriver.launch(VipActivity.class);
        TextView openVip = vip.findViewById(R.id.openVip);
        waitFor(() -> openVip.getText().toString().contains("¥"));
        // Both the payment answer "9000" and the server's paid flag are set, and only after the
        // prices load. The default ¥68 plan is bought, saved with vipType "0" and shown in the
        // centre as "永久会员" lasting "长期".
        PayTask.resultStatus = "9000";
        AccountApi.paid = true;
        tap(vip, R.id.openVip);
        waitFor(vip::isFinishing);
        assertEquals("会员开通成功", ShadowToast.getTextOfLatestToast());
        assertTrue(UserManager.getInstance().isVip());
        assertEquals("0", UserManager.getInstance().getUser().getVipType());
        assertFalse(UserManager.getInstance().getUser().isOpenVipFaild());

        UserActivity centre = AppDriver.launch(UserActivity.class);
        List<String> shown = AppDriver.texts(centre.getWindow().getDecorView());
        assertTrue(shown.contains("已开通会员"));
        assertTrue(shown.contains("永久会员"));
        assertTrue(shown.contains("长期"));
    }
}
