/*
 * Drives a login screen with a top bar and back button, account and password fields, a password
 * visibility toggle, an agreement check mark and links to the agreement pages. Clicks arrive at
 * loginBtnClick, which tells them apart by comparing the clicked view with views fetched through
 * getCachedView. A login click runs checkInputAndLogin, which validates the fields and the
 * agreement mark before doLogin posts the account and an MD5 hash of the password as a form. On a
 * 200 reply the user is saved, a UserEvent is posted, a VIP screen may open when the isBuy extra
 * was set, and the activity finishes with RESULT_OK.
 */
package com.obreto.conversion.diy.loginAndVip.ui;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obreto.conversion.diy.App;
import com.obreto.conversion.diy.ResourceIds;
import com.obreto.conversion.diy.activity.PrivacyActivity;
import com.obreto.conversion.diy.base.BaseActivity;
import com.obreto.conversion.diy.f.Md5Utils;
import com.obreto.conversion.diy.f.UserManager;
import com.obreto.conversion.diy.loginAndVip.model.ApiModel;
import com.obreto.conversion.diy.loginAndVip.model.User;
import com.obreto.conversion.diy.loginAndVip.model.UserEvent;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;

import format.conversion.diy.R;

import io.reactivex.rxjava3.functions.Consumer;
import kotlin.Pair;

import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

public final class LoginActivity extends BaseActivity {
    /**
     * Set once in initData from the launching intent and read only after a successful login to
     * decide whether to open VipActivity.
     */
    private boolean isBuyFlow;
    /**
     * Created on first use by getCachedView and keyed by boxed view id.
     */
    private HashMap viewCache;

    @Override
    protected void initData() {
        ((QMUITopBarLayout) getCachedView(ResourceIds.topBarId)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                LoginActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) getCachedView(ResourceIds.topBarId)).setBottomDividerAlpha(0);
        // A missing extra counts as false, so a plain login never leads on to the VIP screen.
        this.isBuyFlow = getIntent().getBooleanExtra("isBuy", false);
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }

    /**
     * Checks run in a fixed order (account, then password, then the agreement mark) and only the
     * first failure is shown, so an empty account hides a missing password; doLogin is reached
     * only when all three pass.
     */
    private final void checkInputAndLogin() {
        LinearLayout tipLayout;
        String tipText;
        // Only emptiness is checked; a value made of spaces passes.
        int length = ((EditText) getCachedView(ResourceIds.accountInputId)).getText().toString().length();
        if (length == 0) {
            tipLayout = (LinearLayout) getCachedView(ResourceIds.tipLayoutId);
            tipText = "请输入账号";
        } else if (((EditText) getCachedView(ResourceIds.passwordInputId)).getText().toString().length() == 0) {
            tipLayout = (LinearLayout) getCachedView(ResourceIds.tipLayoutId);
            tipText = "请输入密码";
        } else {
            String account = ((EditText) getCachedView(ResourceIds.accountInputId)).getText().toString();
            String pwd = ((EditText) getCachedView(ResourceIds.passwordInputId)).getText().toString();
            ImageView agree = (ImageView) getCachedView(ResourceIds.agreeCheckId);
            if (agree.isSelected()) {
                doLogin(account, pwd);
                return;
            }
            tipLayout = (LinearLayout) getCachedView(ResourceIds.tipLayoutId);
            tipText = "请阅读并勾选用户协议";
        }
        showAutoDismissWarning(tipLayout, tipText);

    }

    private final void doLogin(String account, String pwd) {
        showTipDialog("正在登录...");
        // The same hash is sent and later stored on the saved user, so the plain password is
        // neither sent nor kept.
        String encryptedPwd = Md5Utils.md5Hex(pwd);
        RxHttpFormParam params = RxHttp.postForm("api/dologin");
        params.add("appid", "YOUR_APP_ID");
        params.add("username", account);
        params.add("pwd", encryptedPwd);
        params.add("packageName", App.getContext().getPackageName());

        // RxLife.toMain delivers results on the main thread and ties the request to this
        // activity's lifecycle, so the callbacks below can touch views.
        ObservableLife request = params.asClass(ApiModel.class).to(RxLife.toMain(this));
        Consumer<ApiModel> success = new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel apiModel) {
                LoginActivity.this.dismissTipDialog();
                // Any code other than 200 is a failure; the dialog is dismissed first in every
                // branch so it never stays open.
                if (apiModel.getCode() == 200) {
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    User user = apiModel.getObj();
                    user.setPassword(encryptedPwd);
                    UserManager.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    // Only a buy flow with a non-VIP user (isVip 0) goes on to VipActivity; it is
                    // started before finish so the purchase screen replaces this one.
                    if (LoginActivity.this.isBuyFlow && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(LoginActivity.this, VipActivity.class, new Pair[0]);
                    }
                    // Lets a caller that started this screen for a result learn that login
                    // succeeded.
                    LoginActivity.this.setResult(RESULT_OK);
                    LoginActivity.this.finish();
                } else if (TextUtils.isEmpty(apiModel.getMsg())) {
                    LoginActivity.this.showAutoDismissTip(LoginActivity.this.getCachedView(ResourceIds.tipLayoutId), "网络异常，请重试！");
                } else {
                    LoginActivity.this.showAutoDismissTip(LoginActivity.this.getCachedView(ResourceIds.tipLayoutId), apiModel.getMsg());
                }
            }
        };
        // Transport or parsing errors land here instead of the success consumer and show a fixed
        // failure text.
        request.subscribe(success, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                LoginActivity.this.dismissTipDialog();
                LoginActivity.this.showAutoDismissTip(LoginActivity.this.getCachedView(ResourceIds.tipLayoutId), "登录失败");
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }

    // Looks up views by id once and caches them for later calls.
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public final void loginBtnClick(View v) {
        // Compares view identity, so each branch matches only the exact view instance returned
        // from the cache.
        if (v == getCachedView(ResourceIds.passwordOpId)) {
            QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) getCachedView(ResourceIds.passwordOpId);
            // The selected flag is the toggle's only state: selected means the password is shown
            // as plain text, unselected means masked.
            passwordOp.setSelected(!passwordOp.isSelected());
            if (passwordOp.isSelected()) {
                ((QMUIAlphaImageButton) getCachedView(ResourceIds.passwordOpId)).setImageResource(format.conversion.diy.R.mipmap.login_password_show);
                EditText passwordInput = (EditText) getCachedView(ResourceIds.passwordInputId);
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                ((QMUIAlphaImageButton) getCachedView(ResourceIds.passwordOpId)).setImageResource(format.conversion.diy.R.mipmap.login_password_hide);
                EditText passwordInput = (EditText) getCachedView(ResourceIds.passwordInputId);
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            ((EditText) getCachedView(ResourceIds.passwordInputId)).setSelection(((EditText) getCachedView(ResourceIds.passwordInputId)).length());
        } else if (v == getCachedView(ResourceIds.loginBtnId)) {
            checkInputAndLogin();
        } else if (v == getCachedView(ResourceIds.tipLayoutId)) {
            ImageView agree = (ImageView) getCachedView(ResourceIds.agreeCheckId);
            // This selected flag is what checkInputAndLogin reads to decide whether the agreement
            // was accepted.
            agree.setSelected(!agree.isSelected());
            ((ImageView) getCachedView(ResourceIds.agreeCheckId)).setImageResource(agree.isSelected() ? format.conversion.diy.R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
        } else if (v == getCachedView(ResourceIds.userAgreementId)) {
            // The user agreement link passes 1 and the privacy policy link passes 0 to the same
            // starter.
            PrivacyActivity.Companion.start(this, 1);
        } else if (v == getCachedView(ResourceIds.privacyPolicyId)) {
            PrivacyActivity.Companion.start(this, 0);
        }

    }
}
