/*
 * Read-only holder for the config response: a status code, a string-keyed map and two int flags.
 * It has no setters, so its values come only from whatever fills the fields.
 */
package com.obreto.conversion.diy.loginAndVip.model;

import java.util.Map;

/**
 * 配置接口的返回数据
 */
public class AdConfigModel {
    private int code;
    private Map<String, String> obj;
    /** -1 表示服务端没有下发 */
    private int closeAd = -1;
    private int vacation;

    public int getCode() {
        return code;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public int getCloseAd() {
        return closeAd;
    }

    public int getVacation() {
        return vacation;
    }
}
