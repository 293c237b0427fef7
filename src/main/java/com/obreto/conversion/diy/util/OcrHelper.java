package com.obreto.conversion.diy.util;

import com.rxjava.rxlife.h_2;

import h.a.n.g.a;

import l.f.i.r;
import l.f.i.t;

import org.json.JSONArray;
import org.json.JSONObject;

public class OcrHelper {

    public static void recognize(androidx.lifecycle.i_2 owner, String imgBase64, StringCallback callback) {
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
                            String parseWords = parseWords(resultString);
                            callback.onSuccess(parseWords);
                        }
                    }
                }, accessToken, imgBase64);
            }
        });
    }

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
        }
        return builder.toString();
    }

    private static void requestAccessToken(androidx.lifecycle.i_2 owner, StringCallback callback) {
        String clientId = "";
        String clientSecret = "";
        r
                .l("https://aip.baidubce.com/oauth/2.0/token")
                .t("grant_type", "client_credentials")
                .t("client_id", clientId)
                .t("client_secret", clientSecret)
                .e()
                .g(h_2.c(owner))
                .c(new a<String>() {
                    @Override
                    public void onNext(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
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

    private static void requestOcr(androidx.lifecycle.i_2 owner, StringCallback callback, String accessToken, String base64) {
        try {
            t httpParams = r.q("https://aip.baidubce.com/rest/2.0/ocr/v1/accurate_basic");
            httpParams.t("access_token", accessToken);
            httpParams.t("image", base64);
            httpParams.e()
                    .g(h_2.c(owner))
                    .c(new a<String>() {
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
                                callback.onError("");
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("");
            }
        }
    }

}
