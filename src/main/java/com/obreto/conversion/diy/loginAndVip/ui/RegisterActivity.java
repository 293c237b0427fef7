/*
 * Runs the account registration screen: it checks the account, password, confirmation and
 * agreement checkbox, then posts a form to the register endpoint and stores the user the server
 * returns. A second path through WeChat swaps an authorization code for a token, fetches the
 * profile and registers with the openid. If the server reports that account as taken, it logs in
 * instead. Each success saves the user through UserManager, posts a UserEvent, opens VipActivity
 * when isBuy is set and the user is not VIP, and finishes. Clicks reach registerBtnClick, which
 * tells buttons apart by comparing the clicked view with views from getCachedView.
 */
package com.obreto.conversion.diy.loginAndVip.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.obreto.conversion.diy.App;
import com.obreto.conversion.diy.ResourceIds;
import com.obreto.conversion.diy.activity.PrivacyActivity;
import com.obreto.conversion.diy.loginAndVip.model.ApiModel;
import com.obreto.conversion.diy.loginAndVip.model.User;
import com.obreto.conversion.diy.loginAndVip.model.UserEvent;
import com.obreto.conversion.diy.loginAndVip.wechatpay.WechatLoginModel;
import com.obreto.conversion.diy.loginAndVip.wechatpay.WechatUserInfo;
import com.obreto.conversion.diy.f.Md5Utils;
import com.obreto.conversion.diy.f.UserManager;
import com.obreto.conversion.diy.f.WeChatLogin;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import format.conversion.diy.R;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Arrays;
import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

public final class RegisterActivity extends com.obreto.conversion.diy.base.BaseActivity {

  /**
   * Maps view ids to views found by getCachedView. It is created on the first lookup, not in a
   * constructor.
   */
  private HashMap viewCache;

  /**
   * The shared Companion that the static start method delegates to. It is built through the marker
   * constructor with a null argument, which that constructor ignores.
   */
  public static final Companion companion = new Companion(null);
  /**
   * True when the screen was opened as part of a purchase. Each success callback reads it to
   * decide whether to open VipActivity when the user is not VIP. It is also forwarded to
   * LoginActivity.
   */
  private boolean isBuy;

  @Override
  protected int getLayoutId() {
    // Inflates the registration layout. The ids in ResourceIds used by getCachedView must exist in
    // it.
    return R.layout.login_activity_register;
  }

  @Override
  protected void initData() {
    ((QMUITopBarLayout) this.getCachedView(ResourceIds.topBarId)).addLeftImageButton(R.mipmap.login_back, R.id
        .top_bar_left_image).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public final void onClick(View it) {
            finish();
          }
        });
    ((QMUITopBarLayout) this.getCachedView(ResourceIds.topBarId)).setBottomDividerAlpha(0);
    // When LoginActivity returns RESULT_OK, this screen closes too, so the user does not land back
    // on registration after logging in. Other result codes leave it open.
    final ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
      @Override
      public final void onActivityResult(ActivityResult it) {
        if (it.getResultCode() == RESULT_OK) {
          finish();
        }

      }
    });
    ((QMUIAlphaImageButton) this.getCachedView(ResourceIds.wechatLogin)).setVisibility(View.GONE);
    // Adds a right-hand top bar button that switches to password login. It is tinted grey.
    Button passwordLoginButton = ((QMUITopBarLayout) this.getCachedView(ResourceIds.topBarId)).addRightTextButton("密码登录", R.id
        .top_bar_right_text);
    passwordLoginButton.setTextColor(Color.parseColor("#AEAEAE"));
    passwordLoginButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public final void onClick(View it) {
            // The listener reads isBuy at click time, not when the listener is created. Because of
            // that, assigning the field later in this method still passes the right value.
            Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
            intent.putExtra("isBuy", isBuy);
            launcher.launch(intent);
          }
        });
    WXAPIFactory.createWXAPI(this, "",
                             false).registerApp("");
    // Reads the flag passed by Companion.start. It defaults to false when the extra is missing.
    isBuy = getIntent().getBooleanExtra("isBuy", false);
  }

  /**
   * Validates in a fixed order and stops at the first failure, showing one warning anchored on the
   * agreement row. The order is: empty account, account shorter than 6, empty password, password
   * shorter than 6, confirmation mismatch, agreement box unticked. For example, an account of
   * "abc12" (length 5) fails the second check, so the password fields are never read. Only when
   * every check passes is registerAccount called.
   */
  private final void checkInputAndRegister() {
    EditText accountInput = (EditText) this.getCachedView(ResourceIds.et_account);
    String account = accountInput.getText().toString();
    LinearLayout agreeLayout;
    String msg;
    if (account.length() == 0) {
      agreeLayout = (LinearLayout) this.getCachedView(ResourceIds.agreeLayout);
      msg = "请输入账号";
      this.showAutoDismissWarning(agreeLayout,
                                  msg);

    } else if (account.length() < 6) {
      agreeLayout = (LinearLayout) this.getCachedView(ResourceIds.agreeLayout);
      msg = "账号的长度不能少于6个字符";
      this.showAutoDismissWarning(agreeLayout,
                                  msg);
    } else {
      EditText passwordInput = (EditText) this.getCachedView(ResourceIds.et_password);
      String password = passwordInput.getText().toString();
      if (password.length() == 0) {
        agreeLayout = (LinearLayout) this.getCachedView(ResourceIds.agreeLayout);
        msg = "请输入密码";
        this.showAutoDismissWarning(agreeLayout,
                                    msg);
      } else if (password.length() < 6) {
        agreeLayout = (LinearLayout) this.getCachedView(ResourceIds.agreeLayout);
        msg = "密码的长度不能少于6个字符";
        this.showAutoDismissWarning(agreeLayout,
                                    msg);
      } else {
        EditText password1Input = (EditText) this.getCachedView(ResourceIds.et_password1);
        // The comparison is exact, with no trimming. "secret1" and "secret1 " count as different.
        if (!password.equals(password1Input.getText().toString())) {
          agreeLayout = (LinearLayout) this.getCachedView(ResourceIds.agreeLayout);
          msg = "密码不一致";
          this.showAutoDismissWarning(agreeLayout,
                                      msg);
        } else {
          ImageView agree = (ImageView) this.getCachedView(ResourceIds.agree);

          // The agreement checkbox's state is the selected flag of the agree ImageView. The
          // agreeLayout branch of registerBtnClick toggles it.
          if (agree.isSelected()) {
            this.registerAccount(account,
                                 password);
          } else {
            agreeLayout = (LinearLayout) this.getCachedView(ResourceIds.agreeLayout);
            msg = "请阅读并勾选用户协议";
            this.showAutoDismissWarning(agreeLayout,
                                        msg);
          }
        }
      }
    }
  }

  /**
   * Requires the same agreement tick as password registration before starting WeChat
   * authorization. On success the returned code goes to requestWechatToken; errors and cancels
   * show a warning and start no request.
   */
  private final void onWechatLoginClick() {
    ImageView agree = (ImageView) this.getCachedView(ResourceIds.agree);

    if (!agree.isSelected()) {
      this.showAutoDismissWarning((LinearLayout) this.getCachedView(ResourceIds.agreeLayout),
                                  "请阅读并勾选用户协议");
    } else {
      WeChatLogin.init(this,
                       "");
      WeChatLogin.getInstance().login(new WeChatLogin.LoginCallback() {
        @Override
        public void onError() {
          showAutoDismissWarning((LinearLayout) RegisterActivity.this.getCachedView(ResourceIds.agreeLayout),
                                 "登录失败");
        }

        @Override
        public void onCancel() {
          showAutoDismissWarning((LinearLayout) RegisterActivity.this.getCachedView(ResourceIds.agreeLayout),
                                 "用户取消");
        }

        @Override
        public void onSuccess(String code) {
          RegisterActivity.this.requestWechatToken(code);
        }
      });
    }
  }

  /**
   * First network step of the WeChat flow. It opens the tip dialog but does not close it on
   * success, because fetchWechatUserInfo and then registerWithWechat or loginWithPassword carry
   * the request forward and close it when they end. Only the error branch here dismisses it.
   */
  private final void requestWechatToken(String code) {
    this.showTipDialog("正在登录...");
    String format = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
    Object[] args = new Object[]{"", "", code};
    // Arrays.copyOf with length 3 hands String.format the same three values as its varargs,
    // filling the three %s slots in order.
    String url = String.format(format,
                               Arrays.copyOf(args,
                                             3));
    // RxLife.toMain delivers results on the main thread and ties the subscription to this
    // activity's lifecycle, so the callbacks can touch views.
    RxHttp.get(url).asClass(WechatLoginModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatLoginModel>() {
      @Override
      public final void accept(WechatLoginModel response) {
        // Forwards the openid and access token from the token response to the profile request.
        fetchWechatUserInfo(response.openid, response.access_token);
      }
    }, new Consumer<Throwable>() {
      @Override
      public final void accept(Throwable e) {
        dismissTipDialog();
        showAutoDismissWarning((LinearLayout) RegisterActivity.this.getCachedView(ResourceIds.agreeLayout),
                               "登录失败，请重试");
      }
    });
  }

  /**
   * Second WeChat step. It builds the userinfo URL from the token and openid, in that order,
   * matching the access_token then openid slots.
   */
  private final void fetchWechatUserInfo(String openId, String token) {
    String format = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN";
    Object[] args = new Object[]{token, openId};
    String url = String.format(format,
                               Arrays.copyOf(args,
                                             2));
    RxHttp.get(url).asClass(WechatUserInfo.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatUserInfo>() {
      @Override
      public final void accept(WechatUserInfo response) {
        CharSequence errcode = response.errcode;
        // A non-empty errcode in the body counts as failure even though the HTTP call succeeded. A
        // null or empty errcode lets the profile pass on to registration.
        if (errcode != null) {
          if (!TextUtils.isEmpty(errcode)) {
            dismissTipDialog();
            showAutoDismissWarning((LinearLayout) RegisterActivity.this.getCachedView(ResourceIds.agreeLayout),
                                   "登录失败，请重试");
            return;
          }
        }

        registerWithWechat(response);
      }
    }, new Consumer<Throwable>() {
      @Override
      public final void accept(Throwable e) {
        dismissTipDialog();
        showAutoDismissWarning((LinearLayout) RegisterActivity.this.getCachedView(ResourceIds.agreeLayout),
                               "登录失败，请重试");
      }
    });
  }

  /**
   * Hashes the password with MD5 before sending it, so the server only ever receives the hex
   * digest. loginType "1" marks account-and-password registration, and the WeChat path sends "2".
   */
  private final void registerAccount(String account, String password) {
    this.showTipDialog("请稍后...");
    final String md5 = Md5Utils.md5Hex(password);
    RxHttpFormParam params = RxHttp.postForm("api/doRegister");
    params.add("appid",
             "YOUR_APP_ID");
    params.add("username",
             account);
    params.add("pwd",
             md5);
    params.add("loginType",
             "1");
    params.add("packageName",
             App.getContext().getPackageName());
    params.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
      @Override
      public final void accept(ApiModel apiModel) {
        dismissTipDialog();
        // Code 200 is success and code 1 means the account already exists. Any other code shows
        // the server's message, or a generic network warning when that message is empty.
        if (apiModel.getCode() == 200) {

          Toast.makeText(RegisterActivity.this, "注册成功",
                                       Toast.LENGTH_SHORT).show();
          User user = apiModel.getObj();
          // Stores the digest, not the plain password, on the saved user. This keeps it in the
          // same form as what was sent.
          user.setPassword(md5);
          UserManager.getInstance().saveUser(user);
          EventBus.getDefault().post(new UserEvent());
          // For a purchase flow, a non-VIP user (isVip == 0) is sent straight to VipActivity. This
          // screen still finishes either way.
          if (isBuy && user.getIsVip() == 0) {
            AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
          }

          finish();
        } else if (apiModel.getCode() == 1) {
          showAutoDismissTip((LinearLayout) RegisterActivity.this.getCachedView(ResourceIds.agreeLayout),
                             "账号已存在");
        } else if (!TextUtils.isEmpty(apiModel.getMsg())) {
          showAutoDismissTip((LinearLayout) RegisterActivity.this.getCachedView(ResourceIds.agreeLayout),
                             apiModel.getMsg());
        } else {
          showAutoDismissTip((LinearLayout) RegisterActivity.this.getCachedView(ResourceIds.agreeLayout),
                             "网络异常，请重试！");
        }

      }
    }, new Consumer<Throwable>() {
      @Override
      public final void accept(Throwable e) {
        dismissTipDialog();
        showAutoDismissTip((LinearLayout) RegisterActivity.this.getCachedView(ResourceIds.agreeLayout),
                           "网络异常，请重试！");
      }
    });
  }

  /**
   * Used only by registerWithWechat when the openid is already registered. It shows no dialog of
   * its own and dismisses the one opened by requestWechatToken. The password is hashed the same
   * way as at registration, so passing the openid as both values reproduces the pwd that
   * registerWithWechat sent.
   */
  private final void loginWithPassword(String account, String password) {
    final String md5 = Md5Utils.md5Hex(password);
    RxHttpFormParam params = RxHttp.postForm("api/dologin");
    params.add("appid",
             "YOUR_APP_ID");
    params.add("username",
             account);
    params.add("pwd",
             md5);
    params.add("packageName",
             App.getContext().getPackageName());
    params.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
      @Override
      public final void accept(ApiModel apiModel) {
        dismissTipDialog();
        // Unlike registration, there is no separate code 1 branch here. Every non-200 code shows
        // the server message, or the generic warning when that message is empty.
        if (apiModel.getCode() == 200) {

          Toast.makeText(RegisterActivity.this, "登录成功",
                                       Toast.LENGTH_SHORT).show();
          User user = apiModel.getObj();
          user.setPassword(md5);
          UserManager.getInstance().saveUser(user);
          EventBus.getDefault().post(new UserEvent());
          if (isBuy && user.getIsVip() == 0) {
            AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
          }

          finish();
        } else if (TextUtils.isEmpty(apiModel.getMsg())) {
          showAutoDismissTip((LinearLayout) RegisterActivity.this.getCachedView(ResourceIds.agreeLayout),
                             "网络异常，请重试！");
        } else {
          showAutoDismissTip((LinearLayout) RegisterActivity.this.getCachedView(ResourceIds.agreeLayout),
                             apiModel.getMsg());
        }

      }
    }, new Consumer<Throwable>() {
      @Override
      public final void accept(Throwable e) {
        dismissTipDialog();
        showAutoDismissTip((LinearLayout) RegisterActivity.this.getCachedView(ResourceIds.agreeLayout),
                           "登录失败");
      }
    });
  }

  private final void registerWithWechat(final WechatUserInfo userInfo) {
    // The stored and sent password is the MD5 of the openid, with the openid itself as the
    // username. loginWithPassword can therefore rebuild the same credentials from the openid
    // alone.
    final String md5 = Md5Utils.md5Hex(userInfo.openid);
    RxHttpFormParam params = RxHttp.postForm("api/doRegister");
    params.add("appid",
             "YOUR_APP_ID");
    params.add("username",
             userInfo.openid);
    params.add("pwd",
             md5);
    params.add("loginType",
             "2");
    params.add("nickName",
             userInfo.nickname);
    params.add("packageName",
             App.getContext().getPackageName());
    params.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
      @Override
      public final void accept(ApiModel apiModel) {
        // The tip dialog is dismissed in each ending branch except code 1. There,
        // loginWithPassword takes over and dismisses it when its own request finishes.
        if (apiModel.getCode() == 200) {
          dismissTipDialog();
          Toast.makeText(RegisterActivity.this, "登录成功",
                                       Toast.LENGTH_SHORT).show();
          User user = apiModel.getObj();
          user.setPassword(md5);
          UserManager.getInstance().saveUser(user);
          EventBus.getDefault().post(new UserEvent());
          if (isBuy && user.getIsVip() == 0) {
            AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
          }

          finish();
        } else if (apiModel.getCode() == 1) {
          // The WeChat account is already registered, so log in with it instead
          loginWithPassword(userInfo.openid, userInfo.openid);
        } else {
          dismissTipDialog();
          if (TextUtils.isEmpty(apiModel.getMsg())) {
            showAutoDismissTip((LinearLayout) RegisterActivity.this.getCachedView(ResourceIds.agreeLayout),
                               "网络异常，请重试！");
          } else {
            showAutoDismissTip((LinearLayout) RegisterActivity.this.getCachedView(ResourceIds.agreeLayout),
                               apiModel.getMsg());
          }
        }

      }
    }, new Consumer<Throwable>() {
      @Override
      public final void accept(Throwable e) {
        dismissTipDialog();
        showAutoDismissTip((LinearLayout) RegisterActivity.this.getCachedView(ResourceIds.agreeLayout),
                           "网络异常，请重试！");
      }
    });
  }

  /**
   * Static entry point. It delegates to the companion so callers need not reach the Companion
   * instance.
   */
  public static final void start(Context context, boolean isBuy) {
    companion.start(context, isBuy);
  }

  /**
   * Looks the view up once and then serves it from viewCache. Ids with no view are not cached, so
   * they are searched again on every call and return null.
   */
  public View getCachedView(int viewId) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }
    View view = (View) viewCache.get(viewId);
    if (view == null) {
      view = findViewById(viewId);
      if (view != null) {
        viewCache.put(viewId, view);
      }
    }
    return view;
  }

  /**
   * Dispatches by identity: v is compared with each cached view and the first match wins, so an
   * unknown view does nothing. The two password-eye branches toggle the button's selected state.
   * Selected shows plain text through HideReturnsTransformationMethod, and unselected masks it
   * through PasswordTransformationMethod.
   */
  public final void registerBtnClick(View v) {
    if (v == this.getCachedView(ResourceIds.passwordOp)) {

      QMUIAlphaImageButton passwordOp = (QMUIAlphaImageButton) this.getCachedView(ResourceIds.passwordOp);
      passwordOp.setSelected(!passwordOp.isSelected());
      TransformationMethod transformation;
      if (passwordOp.isSelected()) {

        ((QMUIAlphaImageButton) this.getCachedView(ResourceIds.passwordOp)).setImageResource(R.mipmap.login_password_show);
        EditText passwordInput = (EditText) this.getCachedView(ResourceIds.et_password);
        transformation = HideReturnsTransformationMethod.getInstance();
        passwordInput.setTransformationMethod(transformation);
        ((EditText) this.getCachedView(ResourceIds.et_password)).setSelection(((EditText) this.getCachedView(ResourceIds.et_password)).length());
      } else {

        ((QMUIAlphaImageButton) this.getCachedView(ResourceIds.passwordOp)).setImageResource(R.mipmap.login_password_hide);
        EditText passwordInput = (EditText) this.getCachedView(ResourceIds.et_password);
        transformation = PasswordTransformationMethod.getInstance();
        passwordInput.setTransformationMethod(transformation);
        ((EditText) this.getCachedView(ResourceIds.et_password)).setSelection(((EditText) this.getCachedView(ResourceIds.et_password)).length());
      }

    } else if (v == this.getCachedView(ResourceIds.password1Op)) {

      QMUIAlphaImageButton password1Op = (QMUIAlphaImageButton) this.getCachedView(ResourceIds.password1Op);
      password1Op.setSelected(!password1Op.isSelected());
      TransformationMethod transformation;
      if (password1Op.isSelected()) {

        ((QMUIAlphaImageButton) this.getCachedView(ResourceIds.password1Op)).setImageResource(R.mipmap.login_password_show);
        EditText password1Input = (EditText) this.getCachedView(ResourceIds.et_password1);
        transformation = HideReturnsTransformationMethod.getInstance();
        password1Input.setTransformationMethod(transformation);
        ((EditText) this.getCachedView(ResourceIds.et_password1)).setSelection(((EditText) this.getCachedView(ResourceIds.et_password1)).length());
      } else {

        ((QMUIAlphaImageButton) this.getCachedView(ResourceIds.password1Op)).setImageResource(R.mipmap.login_password_hide);
        EditText password1Input = (EditText) this.getCachedView(ResourceIds.et_password1);
        transformation = PasswordTransformationMethod.getInstance();
        password1Input.setTransformationMethod(transformation);
        ((EditText) this.getCachedView(ResourceIds.et_password1)).setSelection(((EditText) this.getCachedView(ResourceIds.et_password1)).length());
      }

    } else if (v == this.getCachedView(ResourceIds.registerBtn)) {

      this.checkInputAndRegister();
    } else if (v == this.getCachedView(ResourceIds.wechatLogin)) {

      this.onWechatLoginClick();
    } else if (v == this.getCachedView(ResourceIds.agreeLayout)) {

      ImageView agreeView = (ImageView) this.getCachedView(ResourceIds.agree);
      // Flips the consent flag that both registration paths check, then swaps the checkbox image
      // to match it.
      agreeView.setSelected(!agreeView.isSelected());
      boolean agree = agreeView.isSelected();
      ((ImageView) this.getCachedView(ResourceIds.agree)).setImageResource(agree ? R.mipmap.login_checkbox_sel : R.mipmap.login_checkbox_nor);
    } else if (v == this.getCachedView(ResourceIds.userProtocol)) {

      // The user agreement link passes 1 to PrivacyActivity, and the privacy policy link passes 0.
      PrivacyActivity.Companion.start(this,
                                      1);
    } else if (v == this.getCachedView(ResourceIds.privacyPolicy)) {

      PrivacyActivity.Companion.start(this,
                                      0);
    }
  }

  @Override
  protected boolean isLightStatusBar() {
    // Asks the base activity for dark status bar icons, which suit a light background.
    return true;
  }

  public static final class Companion {

    /**
     * Does nothing when context is null. Otherwise it starts RegisterActivity with the isBuy extra
     * that initData reads back.
     */
    public final void start(Context context, boolean isBuy) {
      if (context != null) {
        AnkoInternals.internalStartActivity(context, RegisterActivity.class, new Pair[]{TuplesKt.to("isBuy",
                isBuy)});
      }

    }

    private Companion() {
    }

    /**
     * Takes a marker argument that is ignored and runs the private constructor. This is how the
     * static companion field gets built.
     */
    public Companion(DefaultConstructorMarker constructorMarker) {
      this();
    }
  }
}
