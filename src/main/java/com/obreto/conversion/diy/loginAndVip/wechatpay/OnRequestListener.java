/*
 * Receives a payment outcome as an int state plus a message.
 */
package com.obreto.conversion.diy.loginAndVip.wechatpay;

/**
 * 微信支付结果回调，state 为 0 表示支付成功
 */
public interface OnRequestListener {
    void onCallback(int state, String msg);
}
