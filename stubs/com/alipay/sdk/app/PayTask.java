/*
 * A stand-in for the Alipay SDK's PayTask. It reaches no payment service: payV2 answers unpaid
 * (resultStatus "6001", the user left the payment). Only a test may set `resultStatus` to "9000".
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** The answer payV2 gives; a test's own call may set "9000" (paid). */
    public static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String getVersion() {
        return "stand-in";
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "9000".equals(resultStatus) ? "" : "用户中途取消");
        return result;
    }
}
