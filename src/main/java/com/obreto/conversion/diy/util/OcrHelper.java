/*
 * Turns a base64 image into recognised text through two chained HTTP calls: an OAuth
 * client-credentials request for an access token, then a form POST of the token and image to an
 * OCR endpoint. Both calls take their base URL from the ocr.server.url system property, with a
 * built-in default. Both requests are observed on the main thread and bound to the given
 * LifecycleOwner through RxLife. Every outcome reaches the caller's StringCallback, either as
 * joined text or as an error message.
 */
package com.obreto.conversion.diy.util;

import androidx.lifecycle.LifecycleOwner;

import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.observers.DefaultObserver;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import org.json.JSONArray;
import org.json.JSONObject;

public class OcrHelper {

    /**
     * The OCR request starts only after a token has been obtained, and an error from either step
     * is passed on unchanged. With a null callback both requests still run, but their results are
     * dropped.
     */
    public static void recognize(LifecycleOwner owner, String imgBase64, StringCallback callback) {
        requestAccessToken(owner, new StringCallback() {
            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }

            @Override
            public void onSuccess(String accessToken) {
                requestOcr(owner, new StringCallback() {
                    @Override
                    public void onError(String message) {
                        if (callback != null) {
                            callback.onError(message);
                        }
                    }

                    @Override
                    public void onSuccess(String resultString) {
                        if (callback != null) {
                            // Parsing happens only here, after success, so an OCR response that is
                            // valid JSON but lacks words_result reaches onError together with the
                            // raw response.
                            String words = parseWords(resultString);
                            if (words == null) {
                                callback.onError("ocr result error: " + resultString);
                                return;
                            }
                            callback.onSuccess(words);
                        }
                    }
                }, accessToken, imgBase64);
            }
        });
    }

    /**
     * Joins the words field of every words_result entry, each followed by a newline, so entries A
     * and B give "A\nB\n". An empty array gives an empty string, which counts as success; a
     * missing key or malformed JSON gives null.
     */
    private static String parseWords(String resultString) {
        StringBuilder builder = new StringBuilder();
        try {
            JSONObject resultObject = new JSONObject(resultString);
            JSONArray wordsResultList = resultObject.getJSONArray("words_result");
            for (int index = 0; index < wordsResultList.length(); index++) {
                JSONObject itemObject = wordsResultList.getJSONObject(index);
                String words = itemObject.getString("words");
                builder.append(words).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return builder.toString();
    }

    private static void requestAccessToken(LifecycleOwner owner, StringCallback callback) {
        String clientId = "";
        String clientSecret = "";
        RxHttp
                .get(System.getProperty("ocr.server.url", "https://aip.baidubce.com/") + "oauth/2.0/token")
                .add("grant_type", "client_credentials")
                .add("client_id", clientId)
                .add("client_secret", clientSecret)
                .asString()
                .to(RxLife.toMain(owner))
                .subscribe(new DefaultObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A response without access_token throws here and is reported as
                            // "accessToken is null".
                            final String accessToken = jsonObject.getString("access_token");
                            if (callback != null) {
                                callback.onSuccess(accessToken);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError("accessToken is null");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError("accessToken request error");
                        }
                    }
                });
    }

    private static void requestOcr(LifecycleOwner owner, StringCallback callback, String accessToken, String base64) {
        // Catches exceptions thrown while building or subscribing to the request; failures after
        // that arrive through onError instead.
        try {
            RxHttpFormParam httpParams = RxHttp.postForm(System.getProperty("ocr.server.url", "https://aip.baidubce.com/") + "rest/2.0/ocr/v1/accurate_basic");
            httpParams.add("access_token", accessToken);
            httpParams.add("image", base64);
            httpParams.asString()
                    .to(RxLife.toMain(owner))
                    .subscribe(new DefaultObserver<String>() {
                        @Override
                        public void onNext(String s) {
                            if (callback != null) {
                                callback.onSuccess(s);
                            }
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onError("ocr request error");
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("ocr request error");
            }
        }
    }

}
