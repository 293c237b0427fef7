/*
 * One VIP product with a name, a price and an original price, all stored as Strings and exposed
 * only through getters.
 */
package com.obreto.conversion.diy.loginAndVip.model;

/**
 * 会员商品
 */
public class VipGoodsModel {
    private String productName;
    private String productPrice;
    private String productOriginalPrice;

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductOriginalPrice() {
        return productOriginalPrice;
    }
}
