/*
 * Runs on the UI thread with the result of a WeChat payment, posted by WechatPayListener. Code 0
 * sends the VIP update request for the listener's order number. Any other code closes the loading
 * dialog and shows the returned message as a tip under the top bar.
 */
package com.obreto.conversion.diy.loginAndVip.ui;

import com.obreto.conversion.diy.ResourceIds;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

final class WechatCallbackTask implements Runnable {
        final WechatPayListener listener;
        final int code;
        final String message;

        WechatCallbackTask(WechatPayListener listener, int code, String message) {
            this.listener = listener;
            this.code = code;
            this.message = message;
        }

        @Override
        public final void run() {
            /**
             * 返回0表示支付成功
             */
            if (this.code == 0) {
                VipActivity.callRequestVipUpdate(listener.activity, listener.orderNo);
            } else {
                VipActivity.dismissLoading(listener.activity);
                VipActivity.showErrorTip(listener.activity,
                        (QMUITopBarLayout) listener.activity.getCachedView(ResourceIds.topBarId),
                        this.message);
            }
        }
}
