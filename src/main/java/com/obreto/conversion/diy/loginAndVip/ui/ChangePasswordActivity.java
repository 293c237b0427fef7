/*
 * Changes the account password. checkInputAndChange validates the two fields. changePassword then
 * posts both passwords as MD5 hex digests, together with the current username. A 200 code saves
 * the returned User with the new digest and closes the screen; other codes and failed requests
 * show a tip.
 */
package com.obreto.conversion.diy.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obreto.conversion.diy.ResourceIds;
import com.obreto.conversion.diy.base.BaseActivity;
import com.obreto.conversion.diy.f.Md5Utils;
import com.obreto.conversion.diy.f.UserManager;
import com.obreto.conversion.diy.loginAndVip.model.ApiModel;
import com.obreto.conversion.diy.loginAndVip.model.User;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import format.conversion.diy.R;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 修改密码：原密码和新密码提交到服务端，成功后保存新密码
 */
public final class ChangePasswordActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_change_password;
    }

    @Override
    protected void initData() {
        QMUITopBarLayout topBar = findViewById(ResourceIds.topBarId);
        topBar.setTitle("修改密码");
        topBar.addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(v -> finish());
        findViewById(R.id.changePasswordBtn).setOnClickListener(v -> checkInputAndChange());
    }

    private void checkInputAndChange() {
        View topBar = findViewById(ResourceIds.topBarId);
        String oldPassword = ((EditText) findViewById(R.id.et_old_password)).getText().toString();
        String newPassword = ((EditText) findViewById(R.id.et_new_password)).getText().toString();
        // The old password only has to be non-empty. The new one needs at least 6 characters, so
        // "abcde" is rejected and "abcdef" goes through.
        if (oldPassword.length() == 0) {
            showAutoDismissWarning(topBar, "请输入原密码");
        } else if (newPassword.length() < 6) {
            showAutoDismissWarning(topBar, "新密码的长度不能少于6个字符");
        } else {
            changePassword(topBar, oldPassword, newPassword);
        }
    }

    private void changePassword(View topBar, String oldPassword, String newPassword) {
        showTipDialog("请稍后...");
        // The digest is kept in a local because the same value is sent as newPwd and later stored
        // in the saved User.
        String newMd5 = Md5Utils.md5Hex(newPassword);
        RxHttpFormParam params = RxHttp.postForm("api/updatePassword");
        params.add("appid", "YOUR_APP_ID");
        // Requires a logged-in user in UserManager, since the username comes from its current
        // User.
        params.add("username", UserManager.getInstance().getUser().getUsername());
        params.add("pwd", Md5Utils.md5Hex(oldPassword));
        params.add("newPwd", newMd5);
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle.
        params.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(apiModel -> {
            dismissTipDialog();
            if (apiModel.getCode() == 200) {
                // The saved User is the one the server returns, with its password replaced by the
                // new digest.
                User user = apiModel.getObj();
                user.setPassword(newMd5);
                UserManager.getInstance().saveUser(user);
                Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
                finish();
            } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                showAutoDismissTip(topBar, "网络异常，请重试！");
            } else {
                showAutoDismissTip(topBar, apiModel.getMsg());
            }
        }, e -> {
            dismissTipDialog();
            showAutoDismissTip(topBar, "网络异常，请重试！");
        });
    }
}
