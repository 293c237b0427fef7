/*
 * Starts an Alipay payment from an Activity and reports the outcome. PayBuilder collects the
 * activity, order string, loading flag and callback, and build constructs an AlipayPayer whose
 * constructor immediately calls pay. pay runs PayTask.payV2 on a new thread and posts the result
 * map to a Handler. The handler wraps that map in PayResult and passes status, result and memo to
 * the callback.
 */
package com.obreto.conversion.diy.f.f;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.H5PayActivity;
import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付
 */
public class AlipayPayer {

    public final Activity activity;
    public final String orderInfo;
    public final String h5Url;
    public final boolean showLoading;
    public final PayCallback callback;

    public AlipayPayer(PayBuilder builder) {
        this.activity = builder.activity;
        this.orderInfo = builder.orderInfo;
        this.h5Url = builder.url;
        this.callback = builder.callback;
        this.showLoading = builder.showLoading;
        // Payment starts as soon as the object is constructed, so build must only be called when
        // the user is ready to pay.
        pay();
    }

    public void logSdkVersion() {
        PayTask payTask = new PayTask(activity);
        String version = payTask.getVersion();
        Log.i(AlipayPayer.class.getSimpleName(), "getSDKVersion is " + version);
    }

    public void openH5Pay(String url) {
        logSdkVersion();
        Intent intent = new Intent(activity, H5PayActivity.class);
        Bundle extras = new Bundle();
        extras.putString("url", h5Url);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }


    /**
     * 在子线程调起支付宝支付，并打开 H5 支付页（若有链接）
     **/
    public void pay() {
        // With no orderInfo, no payment thread starts and the callback is never called.
        if (orderInfo != null) {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    // payV2 returns only when the Alipay flow has a result, which is why it runs
                    // off the calling thread.
                    Map<String, String> result = alipay.payV2(orderInfo, showLoading);
                    //创建消息
                    Message msg = new Message();
                    msg.what = 1;//与handler中msg.what == 1对应
                    msg.obj = result;
                    //将消息发往handler
                    handler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }

        if (h5Url != null) {
            openH5Pay(h5Url);
        }
    }

    /**
     * 在主线程把支付结果交给回调
     **/
    private Handler handler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that constructed this payer,
        // so the callback runs on that thread rather than on the payment thread.
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                //创建付款回馈结果
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                String resultInfo = payResult.getResult();
                String memo = payResult.getMemo();
                // A null callback simply discards the result.
                if (callback != null) {
                    callback.onResult(resultStatus, resultInfo, memo);
                }
            }
        }
    };

    public static class PayBuilder {
        private Activity activity;
        /**
         * Loading is shown by default unless showLoading(false) is set.
         */
        private boolean showLoading = true;
        private PayCallback callback;
        private String orderInfo;
        private String url;

        public PayBuilder(Activity activity) {
            this.activity = activity;
        }

        public PayBuilder showLoading(boolean showLoading) {
            this.showLoading = showLoading;
            return this;
        }

        public PayBuilder callback(PayCallback callback) {
            this.callback = callback;
            return this;
        }

        public PayBuilder orderInfo(String orderInfo) {
            this.orderInfo = orderInfo;
            return this;
        }

        public AlipayPayer build() {
            return new AlipayPayer(this);
        }
    }
}
