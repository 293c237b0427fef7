/*
 * Account response holding a status code, a message and the User in obj, all exposed only through
 * getters.
 */
package com.obreto.conversion.diy.loginAndVip.model;

/**
 * 账号接口的返回数据
 */
public class ApiModel {
    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
