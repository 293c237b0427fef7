package com.obreto.conversion.diy.loginAndVip.wechatpay;

/**
 * 微信支付下单的订单数据 (WeChat Pay is switched off: nothing reads the order).
 */
public class WechatModel {

    public WechatModel(String outTradeNo, String totalFee, String body, String packageName, String notifyUrl) {
    }
}
