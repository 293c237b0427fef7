/*
 * Plain holder; errcode, openid and nickname are public String fields with no logic.
 */
package com.obreto.conversion.diy.loginAndVip.wechatpay;

/**
 * 微信 userinfo 接口的返回数据
 */
public class WechatUserInfo {
    public String errcode;
    public String openid;
    public String nickname;
}
