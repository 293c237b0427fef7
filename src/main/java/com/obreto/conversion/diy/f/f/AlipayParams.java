/*
 * Builds the pieces of an Alipay app-payment request. buildOrderParams fills a map with the fixed
 * request fields and puts the order JSON in biz_content. buildQuery turns a map into a URL-encoded
 * key=value&... string in the map's own iteration order. buildSign sorts the keys, joins the raw
 * pairs the same way, signs that text through RsaSigner and returns the result as a "sign=" pair.
 */
package com.obreto.conversion.diy.f.f;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlipayParams {

    /**
     * Writes the first argument as the key and the second as the value; only the value is
     * URL-encoded, and only when encode is true.
     */
    private static String buildPair(String later, String former, boolean encode) {
        StringBuilder pair = new StringBuilder();
        pair.append(later).append("=");
        if (encode) {
            try {
                pair.append(URLEncoder.encode(former, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is supported on every Java platform, so this fallback to the raw value is
                // not expected to run.
                pair.append(former);
            }
        } else {
            pair.append(former);
        }
        return pair.toString();
    }

    public static String buildQuery(Map<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        StringBuilder query = new StringBuilder();
        String later, former;
        // Every pair but the last gets a trailing &, and the last pair is appended after the loop;
        // an empty map makes keys.get(-1) throw IndexOutOfBoundsException.
        for (int i = 0; i < keys.size() - 1; i++) {
            later = keys.get(i);
            former = params.get(later);
            query.append(buildPair(later, former, true)).append("&");
        }
        later = keys.get(keys.size() - 1);
        former = params.get(later);
        query.append(buildPair(later, former, true));
        return query.toString();
    }


    /**
     * @param totalAmount 价格
     * @param tradeNo 商户订单号
     */
    public static Map<String, String> buildOrderParams(String appId, boolean rsa2, String productCode,
                                                       String totalAmount,String subject,String tradeNo) {
        Map<String, String> keyValues = new HashMap<>();
        keyValues.put("app_id", appId);

        String orderInfo = "{\"timeout_express\":\"30m\"," +
                "\"product_code\":\"" + productCode + "\"," +
                "\"total_amount\":\"" + totalAmount + "\"," +
                "\"subject\":\"" + subject + "\"," +
                "\"body\":\"" + subject + "\"," +
                "\"out_trade_no\":\"" + tradeNo + "\"}";
        keyValues.put("biz_content", orderInfo);
        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        keyValues.put("timestamp", "2016-07-29 16:55:53");
        keyValues.put("version", "1.0");

        return keyValues;
    }


    public static String buildSign(Map<String, String> keyValues, String privateKey, boolean rsa2) {
        List<String> keys = new ArrayList<>(keyValues.keySet());
        // Keys are sorted so the signed text is in ascending key order, e.g. app_id, biz_content,
        // charset, method, sign_type, timestamp, version for a map from buildOrderParams.
        Collections.sort(keys);

        String later, former;
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            later = keys.get(i);
            former = keyValues.get(later);
            message.append(buildPair(later, former, false)).append("&");
        }
        later = keys.get(keys.size() - 1);
        former = keyValues.get(later);
        message.append(buildPair(later, former, false));

        String sign =RsaSigner.sign(message.toString(), privateKey, rsa2);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException | NullPointerException e) {
            e.printStackTrace();
            // A null signature from RsaSigner makes encode throw NullPointerException, which ends
            // here as an empty sign value.
            sign = "";
        }

        return "sign=" + sign;
    }
}
