/*
 * Wraps the WeChat open SDK to request an OAuth code. init creates one shared instance registered
 * with the app id. login stores the caller's callback and sends a SendAuth request. The result
 * later arrives through onResponse, which routes it to that callback.
 */
package com.obreto.conversion.diy.f;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录
 */
public class WeChatLogin {

    private static WeChatLogin instance;

    public interface LoginCallback {
        /**
         * 登录成功
         */
        void onSuccess(String code);

        /**
         * 取消登录
         */
        void onCancel();

        /**
         * 登录出错
         */
        void onError();
    }

    private final IWXAPI wxApi;
    private LoginCallback callback;

    public WeChatLogin(Context context, String appId) {
        wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp(appId);
    }

    /**
     * Returns null until init has been called.
     */
    public static WeChatLogin getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance; later calls are ignored, even with another app id.
     */
    public static void init(Context context, String appId) {
        if (instance == null) {
            instance = new WeChatLogin(context, appId);
        }
    }

    /**
     * 处理微信返回的授权结果
     */
    public  void onResponse(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK://用户同意授权
                String code = ((SendAuth.Resp) baseResp).code;
                // The callback is the one from the most recent login, which must have run before
                // any response arrives.
                callback.onSuccess(code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
                callback.onCancel();
                break; default:callback.onError();
        }
    }

    /**
     * 微信登录
     */
    public void login(LoginCallback callback) {
        this.callback = callback;
        SendAuth.Req req = new SendAuth.Req();
        //请求获取用户信息的授权
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        //打开微信进行授权
        wxApi.sendReq(req);
    }
}
