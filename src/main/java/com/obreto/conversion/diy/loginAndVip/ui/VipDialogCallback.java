/*
 * Receives VipDialog outcomes: ad button pressed, or user already a member.
 */
package com.obreto.conversion.diy.loginAndVip.ui;

public interface VipDialogCallback {
    void onDialogClosed();

    void onVipConfirmed();
}
