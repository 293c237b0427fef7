package com.obreto.conversion.diy.f;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obreto.conversion.diy.App;
import com.obreto.conversion.diy.ad.AdConfig;
import com.obreto.conversion.diy.loginAndVip.model.ApiModel;
import com.obreto.conversion.diy.loginAndVip.model.User;

import g.f.b.f_2;

import h.a.n.b.b;
import h.a.n.g.a;

import l.f.i.r;
import l.f.i.t;

/**
 * 用户信息管理类
 */
public class UserManager {

    /**
     * 当前用户
     */
    private User currentUser;

    /**
     * 私有构造
     */
    private UserManager() {
    }

    private static final class InstanceHolder {
        private static final UserManager instance = new UserManager();
    }

    public static UserManager getInstance() {
        return InstanceHolder.instance;
    }

    public User getUser() {
        return currentUser;
    }

    /**
     * 加载用户信息
     */
    public void loadUser() {
        SharedPreferences userShared = App.getContext().getSharedPreferences("userShared", Context.MODE_PRIVATE);
        String userJson = userShared.getString("user", "");
        f_2 jsonUtils = new f_2();
        try {
            currentUser = jsonUtils.i(userJson, User.class);
            if (currentUser != null&&currentUser.getIsVip()==1){
                AdConfig.adEnabled = false;
            }
        } catch (g.f.b.t e) {
            e.printStackTrace();
        }
        //重新登录
        relogin();
    }

    public boolean isLoggedIn() {
        return currentUser != null;
    }

    /**
     * 是否会员
     */
    public boolean isVip() {
        if(currentUser==null) return false;
        return currentUser!=null&&currentUser.getIsVip()==1;
    }

    /**
     * 登出用户
     */
    public void logout() {
        AdConfig.adEnabled = true;
        currentUser = null;
        SharedPreferences userShared = App.getContext().getSharedPreferences("userShared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userShared.edit();
        editor.putString("user", "");
        editor.commit();
    }

    /**
     * 保存用户
     */
    public void saveUser(User user) {
        if (user == null) return;
        try {
            SharedPreferences userShared = App.getContext().getSharedPreferences("userShared", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userShared.edit();
            currentUser = user;
            if(currentUser != null&&currentUser.getIsVip()==1){
                AdConfig.adEnabled = false;
            }

            String userJson = (new f_2()).r(user);
            editor.putString("user", userJson);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用保存的账号重新登录；开通会员失败时改为重新提交开通
     */
    private void relogin() {
        if(currentUser!=null&&!TextUtils.isEmpty(currentUser.getPassword())){

            b rCall;
            //重新提交开通会员业务
            if(currentUser.isOpenVipFaild()){
                t params;
                if(!TextUtils.isEmpty(currentUser.getVipType())&& !TextUtils.isEmpty(currentUser.getOrderNo())){
                    params = r.q("api/updateVip");
                    params.t("appid", "YOUR_APP_ID");
                    params.t("username", currentUser.getUsername());
                    params.t("psw", currentUser.getPassword());
                    params.t("vipType", currentUser.getVipType());
                    params.t("orderNo", currentUser.getOrderNo());
                    rCall = params.b(ApiModel.class);
                    rCall.a(new a<ApiModel>() {
                        @Override
                        public void onNext(ApiModel s) {
                            if (s.getCode() == 200) {
                                User user = s.getObj();
                                user.setPassword(currentUser.getPassword());
                                UserManager.getInstance().saveUser(user);
                            }
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
                    return;
                }
            }

            t params = r.q("api/dologin");
            params.t("appid", "YOUR_APP_ID");
            params.t("username", currentUser.getUsername());
            params.t("pwd", currentUser.getPassword());
            params.t("packageName", App.getContext().getPackageName());
            rCall = params.b(ApiModel.class);
            rCall.a(new a<ApiModel>() {
                @Override
                public void onNext(ApiModel s) {
                    if (s.getCode() == 200) {
                        User user = s.getObj();
                        user.setPassword(currentUser.getPassword());
                        UserManager.getInstance().saveUser(user);
                    }
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    }
}
