/*
 * Holds the signed-in user as a process-wide singleton, keeps it as JSON in the "userShared"
 * preferences under key "user", and mirrors VIP status into AdConfig.adEnabled. loadUser restores
 * the cached user and then calls relogin, which posts the stored credentials to the server. A
 * successful response flows back through saveUser, which replaces currentUser and the stored JSON.
 * logout clears both and turns ads back on. currentUser is shared between these methods and the
 * asynchronous response handlers, which check it again before saving.
 */
package com.obreto.conversion.diy.f;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obreto.conversion.diy.App;
import com.obreto.conversion.diy.ad.AdConfig;
import com.obreto.conversion.diy.loginAndVip.model.ApiModel;
import com.obreto.conversion.diy.loginAndVip.model.User;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DefaultObserver;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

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

    /**
     * Initialization-on-demand holder: the JVM creates the instance once, on the first getInstance
     * call, without explicit locking.
     */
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
        Gson jsonUtils = new Gson();
        try {
            // Gson returns null for the empty default string, so a missing entry leaves
            // currentUser null; malformed JSON is caught below and leaves currentUser unassigned.
            currentUser = jsonUtils.fromJson(userJson, User.class);
            if (currentUser != null&&currentUser.getIsVip()==1){
                // Only the VIP case changes the flag here; a non-VIP user leaves adEnabled as it
                // was.
                AdConfig.adEnabled = false;
            }
        } catch (com.google.gson.JsonSyntaxException e) {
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
        // Writing an empty string rather than removing the key makes the next loadUser parse "" to
        // null.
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
            // currentUser is replaced before the write, so isLoggedIn and isVip reflect the new
            // user even if persisting then fails.
            currentUser = user;
            if(currentUser != null&&currentUser.getIsVip()==1){
                AdConfig.adEnabled = false;
            }

            String userJson = (new Gson()).toJson(user);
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
        // Relogin only runs with a cached user whose password is non-empty; otherwise the cached
        // user is kept as is and no request is sent.
        if(currentUser!=null&&!TextUtils.isEmpty(currentUser.getPassword())){

            Observable<ApiModel> rCall;
            //重新提交开通会员业务
            if(currentUser.isOpenVipFaild()){
                RxHttpFormParam params;
                // The open-VIP retry needs both vipType and orderNo; if either is empty, the code
                // falls through to a plain login.
                if(!TextUtils.isEmpty(currentUser.getVipType())&& !TextUtils.isEmpty(currentUser.getOrderNo())){
                    params = RxHttp.postForm("api/updateVip");
                    params.add("appid", "YOUR_APP_ID");
                    params.add("username", currentUser.getUsername());
                    params.add("psw", currentUser.getPassword());
                    params.add("vipType", currentUser.getVipType());
                    params.add("orderNo", currentUser.getOrderNo());
                    rCall = params.asClass(ApiModel.class);
                    rCall.subscribe(new DefaultObserver<ApiModel>() {
                        @Override
                        public void onNext(ApiModel s) {
                            // A logout while the request was out leaves no user to refresh.
                            if (s.getCode() == 200 && currentUser != null) {
                                // The stored password is copied onto the returned user so the
                                // saved JSON still passes the password check in relogin next time.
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
                    // Returning here keeps the retry and the plain login from both being sent.
                    return;
                }
            }

            RxHttpFormParam params = RxHttp.postForm("api/dologin");
            params.add("appid", "YOUR_APP_ID");
            params.add("username", currentUser.getUsername());
            params.add("pwd", currentUser.getPassword());
            params.add("packageName", App.getContext().getPackageName());
            rCall = params.asClass(ApiModel.class);
            // Errors and non-200 codes are ignored, leaving the cached user and the ad flag
            // untouched.
            rCall.subscribe(new DefaultObserver<ApiModel>() {
                @Override
                public void onNext(ApiModel s) {
                    if (s.getCode() == 200 && currentUser != null) {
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
