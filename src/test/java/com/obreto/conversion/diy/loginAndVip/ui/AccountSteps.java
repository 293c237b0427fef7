package com.obreto.conversion.diy.loginAndVip.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.obreto.conversion.diy.AppDriver;
import com.obreto.conversion.diy.f.UserManager;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import format.conversion.diy.R;

/** Steps the account tests share: typing, tapping, waiting for the stand-in server's answer. */
final class AccountSteps {

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) throws InterruptedException {
        View view = screen.findViewById(id);
        assertTrue(view.performClick());
        AppDriver.run(40);
    }

    /** The texts of every dialog (tips included) shown so far. */
    static List<String> shownTips() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            texts.addAll(AppDriver.texts(dialog.getWindow().getDecorView()));
        }
        return texts;
    }

    /** Registers an account through the register screen and waits until it is saved. */
    static RegisterActivity register(String account, String password) throws InterruptedException {
        RegisterActivity screen = AppDriver.launch(RegisterActivity.class);
        type(screen, R.id.et_account, account);
        type(screen, R.id.et_password, password);
        type(screen, R.id.et_password1, password);
        tap(screen, R.id.agreeLayout);
        tap(screen, R.id.registerBtn);
        AppDriver.waitFor(() -> UserManager.getInstance().isLoggedIn() || shownTips().contains("账号已存在"));
        return screen;
    }

    /** Logs in through the login screen, ticking the agreement, and waits for the answer. */
    static LoginActivity logIn(String account, String password) throws InterruptedException {
        LoginActivity screen = AppDriver.launch(LoginActivity.class);
        type(screen, R.id.accountInput, account);
        type(screen, R.id.passwordInput, password);
        tap(screen, R.id.tipLayout);
        int tips = ShadowDialog.getShownDialogs().size();
        tap(screen, R.id.loginBtn);
        AppDriver.waitFor(() -> screen.isFinishing() || ShadowDialog.getShownDialogs().size() > tips + 1);
        return screen;
    }

    /** An account name no earlier test has used. */
    static String newAccount() {
        return "user" + System.nanoTime();
    }
}
