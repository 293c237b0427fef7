/*
 * User record with read-only name and login fields. The password, VIP status, VIP type, order
 * number and open-VIP failure flag can be set. ChangePasswordActivity sets the new password digest
 * through setPassword before saving the user.
 */
package com.obreto.conversion.diy.loginAndVip.model;

/**
 * 用户信息
 */
public class User {
    private String username;
    /**
     * Holds whatever setPassword was given; the password-change flow stores an MD5 hex digest
     * here, not the typed text.
     */
    private String password;
    private String nickName;
    /** "1" 账号登录，"2" 微信登录 */
    private String loginType;
    /** 1 为会员 */
    private int isVip;
    private String vipType;
    private String vipDay;
    private String orderNo;
    /**
     * Stays false until setOpenVipFaild is called.
     */
    private boolean openVipFaild;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public String getLoginType() {
        return loginType;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    public String getVipDay() {
        return vipDay;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public boolean isOpenVipFaild() {
        return openVipFaild;
    }

    public void setOpenVipFaild(boolean openVipFaild) {
        this.openVipFaild = openVipFaild;
    }
}
