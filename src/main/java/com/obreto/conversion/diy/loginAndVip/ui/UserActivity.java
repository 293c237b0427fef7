/*
 * Shows the signed-in user's profile and membership state and handles the profile screen's
 * actions. initData sets up the top bar and registers the launcher for the membership screen, then
 * fills the views through updateUserInfo and updateVipInfo, which read the user from UserManager.
 * userBtnClick routes taps to password change, membership purchase, logout or the account deletion
 * dialog. Confirming that dialog runs deleteAccount, which posts a form request and, on success,
 * logs out the same way the logout button does. Every view lookup goes through findViewCachedById,
 * which memoizes views in viewCache.
 */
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
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rxjava.rxlife.RxLife;

import format.conversion.diy.R;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class UserActivity extends BaseActivity {
    /**
     * Lazily created map from view id to the view found for it; only findViewCachedById fills it.
     */
    private HashMap viewCache;
    /**
     * Null until initData registers it; userBtnClick uses it to open VipActivity and receive its
     * result.
     */
    private androidx.activity.result.ActivityResultLauncher<Intent> vipLauncher;

    /**
     * Sends the current user's username and password to the delete-account endpoint while a tip
     * dialog is shown; both the success and the error handler dismiss that dialog before doing
     * anything else.
     */
    private final void deleteAccount() {
        showTipDialog("");
        RxHttpFormParam params = RxHttp.postForm("api/delAccount");
        UserManager userManager = UserManager.getInstance();
        User user = userManager.getUser();
        params.add("username", user.getUsername());
        params.add("appid", "YOUR_APP_ID");
        params.add("password", user.getPassword());
        // RxLife.toMain delivers the response on the main thread and ties the subscription to this
        // activity, so the handlers can update views; the response is parsed as AdConfigModel only
        // to read its code.
        params.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new io.reactivex.rxjava3.functions.Consumer<AdConfigModel>() {
            @Override
            public final void accept(AdConfigModel adConfigModel) {
                UserActivity.this.dismissTipDialog();
                // Only code 200 counts as success; any other code gets the same failure tip under
                // the top bar as a network error.
                if (adConfigModel.getCode() == 200) {
                    // Same sequence as the logout branch of userBtnClick: clear the local session,
                    // post UserEvent so subscribers refresh, show a toast, then close this screen.
                    UserManager.getInstance().logout();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
                    Toast.makeText(UserActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                    UserActivity.this.finish();
                    return;
                }
                UserActivity.this.showAutoDismissTip((QMUITopBarLayout) UserActivity.this.findViewCachedById(ResourceIds.topBarId), "注销失败，请重试");
            }
        }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                UserActivity.this.dismissTipDialog();
                UserActivity.this.showAutoDismissTip((QMUITopBarLayout) UserActivity.this.findViewCachedById(ResourceIds.topBarId), "注销失败，请重试");
            }
        });
    }

    /**
     * The notice text is set as the dialog title; the first action only dismisses, and the second
     * dismisses and then starts the deletion request.
     */
    private final void showDeleteAccountDialog() {
        new QMUIDialog.MessageDialogBuilder(this.context).setTitle("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。").addAction("取消", DismissClickListener.INSTANCE).addAction("注销", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                UserActivity.this.deleteAccount();
            }
        }).show();
    }

    private final void updateUserInfo() {
        UserManager userManager = UserManager.getInstance();
        User user = userManager.getUser();
        // login type "1" is an account login, the only one that has a password to change
        if (Intrinsics.areEqual("1", user.getLoginType())) {
            TextView usernameView = (TextView) findViewCachedById(ResourceIds.username);
            usernameView.setText(user.getUsername());
            TextView nickView = (TextView) findViewCachedById(ResourceIds.nick);
            nickView.setText(user.getUsername());
            RelativeLayout changePasswordLayout = (RelativeLayout) findViewCachedById(ResourceIds.changePassword);
            changePasswordLayout.setVisibility(View.VISIBLE);
            return;
        }
        // Every other login type shows the nickname in both fields and hides the password change
        // row.
        TextView usernameView = (TextView) findViewCachedById(ResourceIds.username);
        usernameView.setText(user.getNickName());
        TextView nickView = (TextView) findViewCachedById(ResourceIds.nick);
        nickView.setText(user.getNickName());
        RelativeLayout changePasswordLayout = (RelativeLayout) findViewCachedById(ResourceIds.changePassword);
        changePasswordLayout.setVisibility(View.GONE);
    }

    /**
     * Sets the membership labels from UserManager.isVip and the user's vipType and vipDay; it runs
     * once from initData and again whenever VipActivity returns RESULT_OK.
     */
    private final void updateVipInfo() {
        UserManager userManager = UserManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(userManager, "UserManager.getInstance()");
        User user = userManager.getUser();
        UserManager userManager2 = UserManager.getInstance();
        Intrinsics.checkNotNullExpressionValue(userManager2, "UserManager.getInstance()");
        // Members get the renew button hidden and the type label from VipTypeNames.toDisplayName;
        // the branches below decide how remaining days are shown.
        if (userManager2.isVip()) {
            TextView continueVipView = (TextView) findViewCachedById(ResourceIds.continueVip);
            continueVipView.setVisibility(View.GONE);
            TextView vipStateView = (TextView) findViewCachedById(ResourceIds.vipState);
            vipStateView.setText("已开通会员");
            TextView vipTypeView = (TextView) findViewCachedById(ResourceIds.vipType);
            vipTypeView.setText(VipTypeNames.toDisplayName(user.getVipType()));
            // vip type "0" never expires
            if (Intrinsics.areEqual("0", user.getVipType())) {
                // This path returns without touching limitDayLayout, so the row keeps whatever
                // visibility it already had.
                TextView availableDaysView = (TextView) findViewCachedById(ResourceIds.vipAvailableDays);
                availableDaysView.setText("长期");
                return;
            }
            // For expiring types, a null or empty vipDay hides the whole remaining-days row
            // instead of showing a blank; for example vipDay "30" makes the row visible with 30 in
            // it.
            if (TextUtils.isEmpty(user.getVipDay())) {
                RelativeLayout limitDayLayout = (RelativeLayout) findViewCachedById(ResourceIds.limitDayLayout);
                limitDayLayout.setVisibility(View.GONE);
                return;
            }
            RelativeLayout limitDayLayout = (RelativeLayout) findViewCachedById(ResourceIds.limitDayLayout);
            limitDayLayout.setVisibility(View.VISIBLE);
            TextView availableDaysView = (TextView) findViewCachedById(ResourceIds.vipAvailableDays);
            availableDaysView.setText(user.getVipDay());
            return;
        }
        // Non-members see the renew button, the plain-user labels and 0 days; limitDayLayout
        // visibility is not changed on this path.
        TextView continueVipView = (TextView) findViewCachedById(ResourceIds.continueVip);
        continueVipView.setVisibility(View.VISIBLE);
        TextView vipStateView = (TextView) findViewCachedById(ResourceIds.vipState);
        vipStateView.setText("未开通会员");
        TextView vipTypeView = (TextView) findViewCachedById(ResourceIds.vipType);
        vipTypeView.setText("普通用户");
        TextView availableDaysView = (TextView) findViewCachedById(ResourceIds.vipAvailableDays);
        availableDaysView.setText("0");
    }

    @Override // com.obreto.conversion.diy.base.BaseActivity
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    @Override // com.obreto.conversion.diy.base.BaseActivity
    protected void initData() {
        int topBarId = ResourceIds.topBarId;
        ((QMUITopBarLayout) findViewCachedById(topBarId)).setTitle("个人中心");
        ((QMUITopBarLayout) findViewCachedById(topBarId)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UserActivity.this.finish();
            }
        });
        // refresh the membership info when the vip screen returns RESULT_OK
        this.vipLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>() {
            @Override // androidx.activity.result.ActivityResultCallback
            public final void onActivityResult(androidx.activity.result.ActivityResult activityResult) {
                if (activityResult.getResultCode() == RESULT_OK) {
                    UserActivity.this.updateVipInfo();
                }
            }
        });
        // Fill the views once with the current user; later membership changes arrive through the
        // vipLauncher callback.
        updateUserInfo();
        updateVipInfo();
    }

    /**
     * Looks up a view once and memoizes it by id. A lookup that yields null is stored too, but
     * reading it back gives null again, so a missing view is searched for on every call.
     */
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

    /**
     * One click handler for the profile rows: it compares the tapped view by identity against each
     * cached row view in turn and acts on the first match, and a view matching none of them does
     * nothing.
     */
    public final void userBtnClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        if (Intrinsics.areEqual(view, findViewCachedById(ResourceIds.changePassword))) {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new Pair[0]);
        } else if (Intrinsics.areEqual(view, findViewCachedById(ResourceIds.continueVip))) {
            // The launcher is null before initData runs, so a tap in that window is ignored rather
            // than failing.
            androidx.activity.result.ActivityResultLauncher<Intent> launcher = this.vipLauncher;
            if (launcher != null) {
                launcher.launch(new Intent(this, VipActivity.class));
            }
        } else if (Intrinsics.areEqual(view, findViewCachedById(ResourceIds.logout))) {
            UserManager.getInstance().logout();
            org.greenrobot.eventbus.EventBus.getDefault().post(new UserEvent());
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if (Intrinsics.areEqual(view, findViewCachedById(ResourceIds.deleteAccount))) {
            showDeleteAccountDialog();
        }
    }
}
