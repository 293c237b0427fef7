/*
 * A membership dialog with three buttons: ad, buy and close. showIfNeeded reports onVipConfirmed
 * at once for members and shows the dialog to everyone else. onCreate inflates the layout, then
 * initViews finds the buttons and bindClickListeners wires them, in that order. The ad button
 * reports onDialogClosed and records the ad time, the buy button opens purchase or registration,
 * and the close button only dismisses.
 */
package com.obreto.conversion.diy.loginAndVip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obreto.conversion.diy.ad.BaseAdActivity;
import com.obreto.conversion.diy.f.UserManager;

import format.conversion.diy.R;

public class VipDialog extends Dialog {
    private ImageView buyButton;
    public VipDialogCallback callback;
    private ImageView closeButton;
    /**
     * When true the ad button is hidden, leaving only buy and close.
     */
    private final boolean hideAd;
    private ImageView showAdButton;

    public VipDialog(Context context, VipDialogCallback callback, boolean hideAd) {
        super(context, R.style.CustomDialog);
        this.callback = callback;
        this.hideAd = hideAd;
    }

    private void bindClickListeners() {
        this.showAdButton.setOnClickListener(view -> onShowAdClicked(view));

        this.buyButton.setOnClickListener(view -> onBuyClicked(view));

        this.closeButton.setOnClickListener(view -> onCancelClicked(view));
    }

    private void initViews() {
        this.buyButton = findViewById(R.id.buy);
        this.showAdButton = findViewById(R.id.showAd);
        this.closeButton = findViewById(R.id.close);
        this.showAdButton.setVisibility(this.hideAd ? View.GONE : View.VISIBLE);
    }

    /**
     * Notifies the callback first, then stamps BaseAdActivity.lastAdShownTime with the current
     * time before dismissing.
     */
    private void onShowAdClicked(View view) {
        VipDialogCallback vipDialogCallback = this.callback;
        if (vipDialogCallback != null) {
            vipDialogCallback.onDialogClosed();
        }
        BaseAdActivity.lastAdShownTime = System.currentTimeMillis();
        dismiss();
    }

    private void onBuyClicked(View view) {
        // users who are not logged in have to register before buying
        if (UserManager.getInstance().isLoggedIn()) {
            getContext().startActivity(new Intent(getContext(), VipActivity.class));
        } else {
            RegisterActivity.start(getContext(), true);
        }
        dismiss();
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * Members never see the dialog: the callback's onVipConfirmed runs synchronously instead.
     */
    public static void showIfNeeded(Context context, VipDialogCallback vipDialogCallback, boolean hideAd) {
        if (UserManager.getInstance().isVip()) {
            vipDialogCallback.onVipConfirmed();
        } else {
            new VipDialog(context, vipDialogCallback, hideAd).show();
        }
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.login_dialog_vip);
        // Back presses and outside touches cannot close it, so the three buttons are the only way
        // out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // initViews must follow setContentView because findViewById finds nothing before the
        // layout exists, and bindClickListeners needs the fields initViews sets.
        initViews();
        bindClickListeners();
    }
}
