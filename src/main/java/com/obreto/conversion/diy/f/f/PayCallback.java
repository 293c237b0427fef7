package com.obreto.conversion.diy.f.f;

public interface PayCallback {


    /**
     * @param resultStatus 支付结果
     * @param result       支付结果信息
     */
    void onResult(String resultStatus, String result, String memo);
}
