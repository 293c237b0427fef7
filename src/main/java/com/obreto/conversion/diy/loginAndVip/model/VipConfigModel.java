/*
 * VIP price response. obj starts as an empty list, so getObj returns a list rather than null
 * unless the field is replaced.
 */
package com.obreto.conversion.diy.loginAndVip.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员价格接口的返回数据
 */
public class VipConfigModel {
    private int code;
    private List<VipGoodsModel> obj = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public List<VipGoodsModel> getObj() {
        return obj;
    }
}
