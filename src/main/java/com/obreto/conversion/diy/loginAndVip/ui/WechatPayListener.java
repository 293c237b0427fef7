/*
 * Receives the WeChat pay result and hands the state and message, with the order number, to
 * WechatCallbackTask through the activity's runOnUiThread.
 */
package com.obreto.conversion.diy.loginAndVip.ui;

import com.obreto.conversion.diy.loginAndVip.wechatpay.OnRequestListener;

final class WechatPayListener implements OnRequestListener {
    final String orderNo;
    final VipActivity activity;

    WechatPayListener(VipActivity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    @Override
    public void onCallback(int state, String msg) {
        this.activity.runOnUiThread(new WechatCallbackTask(this, state, msg));
    }
}
