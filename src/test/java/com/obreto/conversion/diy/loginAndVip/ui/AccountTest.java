/*
 * Drives the register, login, user-centre and change-password screens under Robolectric through
 * the AccountSteps helpers, against a local AppServer. It checks what a user would see: tips in
 * dialogs, toasts, started intents and whether a screen finishes. Each test first starts the
 * server and logs out, then uses only fresh names from newAccount, so accounts other tests leave
 * on the server never collide. The screens fill UserManager's saved user only after the server
 * answers, so most steps wait with waitFor before asserting on it.
 */
package com.obreto.conversion.diy.loginAndVip.ui;

import static com.obreto.conversion.diy.AppDriver.waitFor;
import static com.obreto.conversion.diy.loginAndVip.ui.AccountSteps.logIn;
import static com.obreto.conversion.diy.loginAndVip.ui.AccountSteps.newAccount;
import static com.obreto.conversion.diy.loginAndVip.ui.AccountSteps.register;
import static com.obreto.conversion.diy.loginAndVip.ui.AccountSteps.shownTips;
import static com.obreto.conversion.diy.loginAndVip.ui.AccountSteps.tap;
import static com.obreto.conversion.diy.loginAndVip.ui.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obreto.conversion.diy.AppDriver;
import com.obreto.conversion.diy.activity.MineActivity;
import com.obreto.conversion.diy.activity.PrivacyActivity;
import com.obreto.conversion.diy.f.Md5Utils;
import com.obreto.conversion.diy.f.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import format.conversion.diy.R;
import standin.server.AppServer;

/** Register, log in and the user centre, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        AppServer.start(0);
        // Logging out is needed because register's wait ends as soon as isLoggedIn is true, so a
        // user left by an earlier test would end that wait before the server answered.
        UserManager.getInstance().logout();
    }

    @Test
    public void registerThenLogInFromTheRegisterScreen() throws Exception {
        // Launched before registering, so the check on tv_personal shows that an already open
        // screen picks up the new login.
        MineActivity mine = AppDriver.launch(MineActivity.class);
        String account = newAccount();
        RegisterActivity registerScreen = register(account, "123456");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(account, UserManager.getInstance().getUser().getUsername());
        // The saved password is the MD5 hex of the typed text, so comparing with "123456" itself
        // would fail.
        assertEquals(Md5Utils.md5Hex("123456"), UserManager.getInstance().getUser().getPassword());
        assertTrue(registerScreen.isFinishing());
        assertEquals(account, ((TextView) mine.findViewById(R.id.tv_personal)).getText().toString());

        UserManager.getInstance().logout();
        RegisterActivity again = AppDriver.launch(RegisterActivity.class);
        // The top bar's right text leads from register to login; only the started intent is
        // checked, and logIn then opens its own login screen.
        again.findViewById(R.id.top_bar_right_text).performClick();
        Intent next = AppDriver.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity loginScreen = logIn(account, "123456");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(loginScreen.isFinishing());
        assertEquals(account, UserManager.getInstance().getUser().getUsername());
    }

    @Test
    public void takenNameIsRefused() throws Exception {
        String account = newAccount();
        register(account, "123456");
        UserManager.getInstance().logout();
        // Same name with another password: the server refuses, register's wait ends on the "账号已存在"
        // tip, the screen stays open and no user is saved, since the first account was logged out.
        RegisterActivity second = register(account, "abcdef");
        assertTrue(shownTips().contains("账号已存在"));
        assertFalse(second.isFinishing());
        assertNull(UserManager.getInstance().getUser());
    }

    @Test
    public void inputRulesStopTheRequest() throws Exception {
        RegisterActivity registerScreen = AppDriver.launch(RegisterActivity.class);
        // The cases follow the order of the screen's checks: each one passes every earlier rule,
        // so the tip names the next rule; five characters fail and six pass. The agreement is
        // never ticked here, so fully valid input stops at the agreement tip and no request is
        // sent.
        assertRegisterTip(registerScreen, "", "123456", "123456", "请输入账号");
        assertRegisterTip(registerScreen, "abcde", "123456", "123456", "账号的长度不能少于6个字符");
        assertRegisterTip(registerScreen, "abcdef", "", "", "请输入密码");
        assertRegisterTip(registerScreen, "abcdef", "12345", "12345", "密码的长度不能少于6个字符");
        assertRegisterTip(registerScreen, "abcdef", "123456", "1234567", "密码不一致");
        assertRegisterTip(registerScreen, "abcdef", "123456", "123456", "请阅读并勾选用户协议");

        // The same holds for login: the agreement stays unticked, so no request leaves and the
        // last assertion finds no saved user.
        LoginActivity loginScreen = AppDriver.launch(LoginActivity.class);
        assertLoginTip(loginScreen, "", "123456", "请输入账号");
        assertLoginTip(loginScreen, "abcdef", "", "请输入密码");
        assertLoginTip(loginScreen, "abcdef", "123456", "请阅读并勾选用户协议");
        assertNull(UserManager.getInstance().getUser());
    }

    @Test
    public void aSecondLogInTapLeavesNoTipBehind() throws Exception {
        LoginActivity screen = AppDriver.launch(LoginActivity.class);
        // This account was never registered, so each of the two taps gets the server's "账号或密码错误"
        // tip; once both arrive and 1200 ms more pass, no dialog may still be showing, the first
        // tip included.
        type(screen, R.id.accountInput, newAccount());
        type(screen, R.id.passwordInput, "123456");
        tap(screen, R.id.tipLayout);
        tap(screen, R.id.loginBtn);
        tap(screen, R.id.loginBtn);
        waitFor(() -> shownTips().stream().filter("账号或密码错误"::equals).count() == 2);
        AppDriver.run(1200);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void agreementLinksOpenTheirOwnPages() throws Exception {
        RegisterActivity registerScreen = AppDriver.launch(RegisterActivity.class);
        // The type extra tells PrivacyActivity which page to show: 1 for the user agreement and 0
        // for the privacy policy, on both screens.
        assertOpensPage(registerScreen, R.id.userProtocol, 1);
        assertOpensPage(registerScreen, R.id.privacyPolicy, 0);
        LoginActivity loginScreen = AppDriver.launch(LoginActivity.class);
        assertOpensPage(loginScreen, R.id.userAgreement, 1);
        assertOpensPage(loginScreen, R.id.privacyPolicy, 0);
    }

    @Test
    public void userCentreShowsTheAccountAndLogsOut() throws Exception {
        String account = newAccount();
        register(account, "123456");
        UserActivity centre = AppDriver.launch(UserActivity.class);
        List<String> shown = AppDriver.texts(centre.getWindow().getDecorView());
        // A new account has no VIP, so the centre shows "未开通会员".
        assertTrue(shown.contains(account));
        assertTrue(shown.contains("未开通会员"));
        tap(centre, R.id.logout);
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertNull(UserManager.getInstance().getUser());
        assertTrue(centre.isFinishing());
    }

    @Test
    public void deletedAccountCanNoLongerLogIn() throws Exception {
        String account = newAccount();
        register(account, "123456");
        UserActivity centre = AppDriver.launch(UserActivity.class);
        // Deleting asks first: the "注销" button in the confirm dialog sends the request, and the
        // centre finishes only after the server answers.
        tap(centre, R.id.deleteAccount);
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppDriver.click(confirm.getWindow().getDecorView(), "注销");
        waitFor(centre::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertNull(UserManager.getInstance().getUser());

        // The server's message is shown and the login screen stays.
        assertFalse(logIn(account, "123456").isFinishing());
        assertTrue(shownTips().contains("账号或密码错误"));
        assertNull(UserManager.getInstance().getUser());
    }

    @Test
    public void changedPasswordIsSentSavedAndUsedForTheNextLogIn() throws Exception {
        String account = newAccount();
        register(account, "123456");
        UserActivity centre = AppDriver.launch(UserActivity.class);
        tap(centre, R.id.changePassword);
        Intent next = AppDriver.nextStarted();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        // Launching from the started intent keeps any extras UserActivity put in it.
        ChangePasswordActivity change = AppDriver.launch(next);

        // A wrong old password gets the server's "原密码错误" tip and leaves the screen open with the
        // new password still typed, so the second try only retypes the old one.
        type(change, R.id.et_old_password, "000000");
        type(change, R.id.et_new_password, "abcdef");
        tap(change, R.id.changePasswordBtn);
        waitFor(() -> shownTips().contains("原密码错误"));

        type(change, R.id.et_old_password, "123456");
        tap(change, R.id.changePasswordBtn);
        waitFor(change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The saved password becomes the MD5 hex of the new one, and the login below shows the
        // server took it too.
        assertEquals(Md5Utils.md5Hex("abcdef"), UserManager.getInstance().getUser().getPassword());

        UserManager.getInstance().logout();
        assertTrue(logIn(account, "abcdef").isFinishing());
        assertEquals(account, UserManager.getInstance().getUser().getUsername());
    }

    /**
     * Each call types over all three fields and taps register without ticking the agreement; the
     * tip is read from the newest dialog, so a matching tip from an earlier case cannot pass it.
     */
    private static void assertRegisterTip(RegisterActivity screen, String account, String password,
                                          String again, String tip) throws InterruptedException {
        type(screen, R.id.et_account, account);
        type(screen, R.id.et_password, password);
        type(screen, R.id.et_password1, again);
        tap(screen, R.id.registerBtn);
        assertLatestTip(tip);
    }

    private static void assertLoginTip(LoginActivity screen, String account, String password, String tip)
            throws InterruptedException {
        type(screen, R.id.accountInput, account);
        type(screen, R.id.passwordInput, password);
        tap(screen, R.id.loginBtn);
        assertLatestTip(tip);
    }

    private static void assertLatestTip(String tip) {
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(latest.getWindow().getDecorView()).contains(tip));
    }

    /**
     * The default of -1 makes a missing type extra fail the check instead of reading as 0.
     */
    private static void assertOpensPage(Activity screen, int link, int type) throws InterruptedException {
        tap(screen, link);
        Intent next = AppDriver.nextStarted();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getIntExtra("type", -1));
    }
}
