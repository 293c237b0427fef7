/*
 * Plain holder with two public String fields and no logic.
 */
package com.obreto.conversion.diy.loginAndVip.wechatpay;

/**
 * 微信 access_token 接口的返回数据
 */
public class WechatLoginModel {
    public String openid;
    public String access_token;
}
