/*
 * Runnable that UpdateVipCallback posts after a non-200 reply, resending the VIP update with the
 * same order number.
 */
package com.obreto.conversion.diy.loginAndVip.ui;

final class UpdateVipRetryTask implements Runnable {
    final UpdateVipCallback callback;

    UpdateVipRetryTask(UpdateVipCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        VipActivity.callRequestVipUpdate(callback.activity, callback.orderNo);
    }
}
