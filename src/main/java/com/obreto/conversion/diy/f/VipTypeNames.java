/*
 * Converts between the numeric membership codes stored on a user and their Chinese display names.
 */
package com.obreto.conversion.diy.f;

import android.text.TextUtils;

public class VipTypeNames {

    //0 为永久会员，1 为月度会员，2 为季度会员，3 为 6 个月会员 ,4  为年度会员， 5 为2年会员，6为3年会员
    public static String toDisplayName(String vipType) {
        if("0".equals(vipType)){
            return "永久会员";
        }else if("1".equals(vipType)){
            return "月度会员";
        }else if("2".equals(vipType)){
            return "季度会员";
        }else if("3".equals(vipType)){
            return "6个月会员";
        }else if("4".equals(vipType)){
            return "年度会员";
        }else if("5".equals(vipType)){
            return "2年会员";
        }else if("6".equals(vipType)){
            return "3年会员";
        }

        // Any other code, including null, falls back to the not-a-member label.
        return "未开通会员";
    }

    public static String toCode(String vipTypeName) {
        if(TextUtils.isEmpty(vipTypeName)){
            return  "1";
        }
        if(vipTypeName.equals("永久会员")){
            return  "0";
        }
        if(vipTypeName.equals("年度会员")){
            return "4";
        }
        if(vipTypeName.equals("月度会员")){
            return "1";
        }
        // Only three names map back; others such as 季度会员 fall to "1", so
        // toCode(toDisplayName("2")) returns "1".
        return "1";
    }
}
