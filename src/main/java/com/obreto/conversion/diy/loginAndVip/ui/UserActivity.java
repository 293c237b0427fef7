package com.obreto.conversion.diy.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obreto.conversion.diy.ResourceIds;
import com.obreto.conversion.diy.base.BaseActivity;
import com.obreto.conversion.diy.loginAndVip.model.AdConfigModel;
import com.obreto.conversion.diy.loginAndVip.model.User;
import com.obreto.conversion.diy.loginAndVip.model.UserEvent;
import com.obreto.conversion.diy.f.UserManager;
import com.obreto.conversion.diy.f.VipTypeNames;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.b;
import com.rxjava.rxlife.f_2;
import com.rxjava.rxlife.h_2;

import format.conversion.diy.R;

import i.k_2;
import i.z.d.j_2;

import java.util.HashMap;

import l.f.i.r;
import l.f.i.t;

public final class UserActivity extends BaseActivity {
    private HashMap viewCache;
    private androidx.activity.result.c<Intent> vipLauncher;

    private final void deleteAccount() {
        showLoading("");
        t params = r.q("api/delAccount");
        UserManager userManager = UserManager.getInstance();
        j_2.d(userManager, "UserManager.getInstance()");
        User user = userManager.getUser();
        j_2.d(user, "UserManager.getInstance().curUser");
        params.t("username", user.getUsername());
        params.t("appid", "YOUR_APP_ID");
        UserManager userManager2 = UserManager.getInstance();
        j_2.d(userManager2, "UserManager.getInstance()");
        User user2 = userManager2.getUser();
        j_2.d(user2, "UserManager.getInstance().curUser");
        params.t("password", user2.getPassword());
        ((f_2) params.b(AdConfigModel.class).g(h_2.c(this))).a(new h.a.n.e.c<AdConfigModel>() {
            @Override
            public final void accept(AdConfigModel adConfigModel) {
                UserActivity.this.hideLoadingStatic();
                j_2.d(adConfigModel, "apiModel");
                if (adConfigModel.getCode() == 200) {
                    UserManager.getInstance().logout();
                    org.greenrobot.eventbus.c.c().l(new UserEvent());
                    Toast toast = Toast.makeText(UserActivity.this, "注销成功", 0);
                    toast.show();
                    j_2.b(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                    UserActivity.this.finish();
                    return;
                }
                UserActivity.this.showErrorTip((QMUITopBarLayout) UserActivity.this.findViewCachedById(ResourceIds.topBarId), "注销失败，请重试");
            }
        }, new h.a.n.e.c<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                UserActivity.this.hideLoadingStatic();
                UserActivity.this.showErrorTip((QMUITopBarLayout) UserActivity.this.findViewCachedById(ResourceIds.topBarId), "注销失败，请重试");
            }
        });
    }

    private final void showDeleteAccountDialog() {
        new b.a(this.context).u("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。").c("取消", DismissClickListener.INSTANCE).c("注销", new com.qmuiteam.qmui.widget.dialog.c.b() {
            @Override
            public final void a(b dialog, int index) {
                dialog.dismiss();
                UserActivity.this.deleteAccount();
            }
        }).v();
    }

    private final void updateUserInfo() {
        UserManager userManager = UserManager.getInstance();
        j_2.d(userManager, "UserManager.getInstance()");
        User user = userManager.getUser();
        j_2.d(user, "user");
        // login type "1" is an account login, the only one that has a password to change
        if (j_2.a("1", user.getLoginType())) {
            TextView usernameView = (TextView) findViewCachedById(ResourceIds.username);
            j_2.d(usernameView, "username");
            usernameView.setText(user.getUsername());
            TextView nickView = (TextView) findViewCachedById(ResourceIds.nick);
            j_2.d(nickView, "nick");
            nickView.setText(user.getUsername());
            RelativeLayout changePasswordLayout = (RelativeLayout) findViewCachedById(ResourceIds.changePassword);
            j_2.d(changePasswordLayout, "changePassword");
            changePasswordLayout.setVisibility(0);
            return;
        }
        TextView usernameView = (TextView) findViewCachedById(ResourceIds.username);
        j_2.d(usernameView, "username");
        usernameView.setText(user.getNickName());
        TextView nickView = (TextView) findViewCachedById(ResourceIds.nick);
        j_2.d(nickView, "nick");
        nickView.setText(user.getNickName());
        RelativeLayout changePasswordLayout = (RelativeLayout) findViewCachedById(ResourceIds.changePassword);
        j_2.d(changePasswordLayout, "changePassword");
        changePasswordLayout.setVisibility(8);
    }

    private final void updateVipInfo() {
        UserManager userManager = UserManager.getInstance();
        j_2.d(userManager, "UserManager.getInstance()");
        User user = userManager.getUser();
        UserManager userManager2 = UserManager.getInstance();
        j_2.d(userManager2, "UserManager.getInstance()");
        if (userManager2.isVip()) {
            TextView continueVipView = (TextView) findViewCachedById(ResourceIds.continueVip);
            j_2.d(continueVipView, "continueVip");
            continueVipView.setVisibility(8);
            TextView vipStateView = (TextView) findViewCachedById(ResourceIds.vipState);
            j_2.d(vipStateView, "vipState");
            vipStateView.setText("已开通会员");
            TextView vipTypeView = (TextView) findViewCachedById(ResourceIds.vipType);
            j_2.d(vipTypeView, "vipType");
            j_2.d(user, "user");
            vipTypeView.setText(VipTypeNames.toDisplayName(user.getVipType()));
            // vip type "0" never expires
            if (j_2.a("0", user.getVipType())) {
                TextView availableDaysView = (TextView) findViewCachedById(ResourceIds.vipAvailableDays);
                j_2.d(availableDaysView, "vipAvailableDays");
                availableDaysView.setText("长期");
                return;
            }
            if (TextUtils.isEmpty(user.getVipDay())) {
                RelativeLayout limitDayLayout = (RelativeLayout) findViewCachedById(ResourceIds.limitDayLayout);
                j_2.d(limitDayLayout, "limitDayLayout");
                limitDayLayout.setVisibility(8);
                return;
            }
            RelativeLayout limitDayLayout = (RelativeLayout) findViewCachedById(ResourceIds.limitDayLayout);
            j_2.d(limitDayLayout, "limitDayLayout");
            limitDayLayout.setVisibility(0);
            TextView availableDaysView = (TextView) findViewCachedById(ResourceIds.vipAvailableDays);
            j_2.d(availableDaysView, "vipAvailableDays");
            availableDaysView.setText(user.getVipDay());
            return;
        }
        TextView continueVipView = (TextView) findViewCachedById(ResourceIds.continueVip);
        j_2.d(continueVipView, "continueVip");
        continueVipView.setVisibility(0);
        TextView vipStateView = (TextView) findViewCachedById(ResourceIds.vipState);
        j_2.d(vipStateView, "vipState");
        vipStateView.setText("未开通会员");
        TextView vipTypeView = (TextView) findViewCachedById(ResourceIds.vipType);
        j_2.d(vipTypeView, "vipType");
        vipTypeView.setText("普通用户");
        TextView availableDaysView = (TextView) findViewCachedById(ResourceIds.vipAvailableDays);
        j_2.d(availableDaysView, "vipAvailableDays");
        availableDaysView.setText("0");
    }

    @Override // com.obreto.conversion.diy.base.BaseActivity
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    @Override // com.obreto.conversion.diy.base.BaseActivity
    protected void initData() {
        int topBarId = ResourceIds.topBarId;
        ((QMUITopBarLayout) findViewCachedById(topBarId)).x("个人中心");
        ((QMUITopBarLayout) findViewCachedById(topBarId)).r(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UserActivity.this.finish();
            }
        });
        // refresh the membership info when the vip screen returns RESULT_OK
        this.vipLauncher = registerForActivityResult(new androidx.activity.result.f.c(), new androidx.activity.result.b<androidx.activity.result.a>() {
            @Override // androidx.activity.result.b
            public final void onActivityResult(androidx.activity.result.a activityResult) {
                j_2.d(activityResult, "it");
                if (activityResult.e() == -1) {
                    UserActivity.this.updateVipInfo();
                }
            }
        });
        updateUserInfo();
        updateVipInfo();
    }

    public View findViewCachedById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View foundView = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), foundView);
            return foundView;
        }
        return view;
    }

    public final void userBtnClick(View view) {
        j_2.e(view, "view");
        if (j_2.a(view, (RelativeLayout) findViewCachedById(ResourceIds.changePassword))) {
            org.jetbrains.anko.d.a.c(this, ChangePasswordActivity.class, new k_2[0]);
        } else if (j_2.a(view, (TextView) findViewCachedById(ResourceIds.continueVip))) {
            androidx.activity.result.c<Intent> launcher = this.vipLauncher;
            if (launcher != null) {
                launcher.launch(new Intent(this, VipActivity.class));
            }
        } else if (j_2.a(view, (TextView) findViewCachedById(ResourceIds.logout))) {
            UserManager.getInstance().logout();
            org.greenrobot.eventbus.c.c().l(new UserEvent());
            Toast toast = Toast.makeText(this, "退出登录成功", 0);
            toast.show();
            j_2.b(toast, "Toast\n        .makeText(\u2026         show()\n        }");
            finish();
        } else if (j_2.a(view, (TextView) findViewCachedById(ResourceIds.deleteAccount))) {
            showDeleteAccountDialog();
        }
    }
}
