package com.obreto.conversion.diy.loginAndVip.wechatpay;

/**
 * 微信支付下单的订单数据
 */
public class WechatModel {
    public final String outTradeNo;
    /** 单位是分 */
    public final String totalFee;
    public final String body;
    public final String packageName;
    public final String notifyUrl;

    public WechatModel(String outTradeNo, String totalFee, String body, String packageName, String notifyUrl) {
        this.outTradeNo = outTradeNo;
        this.totalFee = totalFee;
        this.body = body;
        this.packageName = packageName;
        this.notifyUrl = notifyUrl;
    }
}
