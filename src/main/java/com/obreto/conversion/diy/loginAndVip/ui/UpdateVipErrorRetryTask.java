/*
 * Runnable posted by UpdateVipErrorCallback; when run, it resends the VIP update for the
 * callback's activity and order number.
 */
package com.obreto.conversion.diy.loginAndVip.ui;

final class UpdateVipErrorRetryTask implements Runnable {
    final UpdateVipErrorCallback callback;

    UpdateVipErrorRetryTask(UpdateVipErrorCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        VipActivity.callRequestVipUpdate(callback.activity, callback.orderNo);
    }
}
