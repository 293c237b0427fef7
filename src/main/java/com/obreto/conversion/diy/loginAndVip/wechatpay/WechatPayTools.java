/*
 * wechatPayUnifyOrder ignores its activity, keys and order, and at once calls the listener with
 * state -1 and a not-supported message.
 */
package com.obreto.conversion.diy.loginAndVip.wechatpay;

import android.app.Activity;

/**
 * 微信支付。界面上已关闭微信支付（没有商户号和密钥），这里只回报支付未完成。
 */
public class WechatPayTools {

    public static void wechatPayUnifyOrder(Activity activity, String appId, String mchId, String apiKey,
                                           WechatModel model, OnRequestListener listener) {
        listener.onCallback(-1, "暂不支持微信支付");
    }
}
