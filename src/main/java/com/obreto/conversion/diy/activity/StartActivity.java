/*
 * Entry screen that asks PrivacyDialog to show its prompt. If the prompt appears, accepting opens
 * LauncherActivity and declining just closes the app screen. If showPrivacy returns false, no
 * prompt is waited on and LauncherActivity opens at once.
 */
package com.obreto.conversion.diy.activity;

import com.obreto.conversion.diy.base.BaseActivity;
import com.obreto.conversion.diy.view.PrivacyDialog;

import format.conversion.diy.R;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

public final class StartActivity extends BaseActivity {

    public StartActivity() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initData() {
        // A true result means the dialog is showing and one of the listener methods will finish
        // this activity later.
        if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            public void onNegativeClick() {
                finish();
            }

            public void onPositiveClick() {
                AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                finish();
            }
        })) {
            // Reached only when no dialog is shown, so the launcher opens without user input.
            AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
            finish();
        }
    }
}
