/*
 * Runs the VIP purchase screen. initData sets up the top bar and three plan cards, hides WeChat
 * and selects Alipay, then loads plans from api/queryVipPriceByKey into vipList, showing prices
 * only when exactly three arrive. vipBtnClick switches the selected plan (curVipType) or payment
 * and, on the open button, reads the plan price and starts a WeChat or Alipay payment under a
 * generated order number. A successful payment posts api/updateVip; its result goes to
 * UpdateVipCallback or UpdateVipErrorCallback, which share retryCount and finish through
 * handleVipOpenSuccess.
 */
package com.obreto.conversion.diy.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obreto.conversion.diy.App;
import com.obreto.conversion.diy.ResourceIds;
import com.obreto.conversion.diy.activity.PrivacyActivity;
import com.obreto.conversion.diy.base.BaseActivity;
import com.obreto.conversion.diy.ad.AdConfig;
import com.obreto.conversion.diy.f.UserManager;
import com.obreto.conversion.diy.f.VipTypeNames;
import com.obreto.conversion.diy.f.f.AlipayParams;
import com.obreto.conversion.diy.f.f.AlipayPayer;
import com.obreto.conversion.diy.f.f.PayCallback;
import com.obreto.conversion.diy.loginAndVip.model.ApiModel;
import com.obreto.conversion.diy.loginAndVip.model.User;
import com.obreto.conversion.diy.loginAndVip.model.VipConfigModel;
import com.obreto.conversion.diy.loginAndVip.model.VipGoodsModel;
import com.obreto.conversion.diy.loginAndVip.wechatpay.WechatModel;
import com.obreto.conversion.diy.loginAndVip.wechatpay.WechatPayTools;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;

import format.conversion.diy.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class VipActivity extends BaseActivity {
    /**
     * Created on the first getCachedView call; maps each view id to the view findViewById
     * returned, so repeated lookups of a found view skip the search.
     */
    private HashMap viewCache;
    /**
     * Plans from the last price query, replaced whole on each load; getVipPrice and showVipPrices
     * match entries to curVipType by product name.
     */
    private final ArrayList<VipGoodsModel> vipList = new ArrayList<>();
    /**
     * Selected plan name, set only to "永久会员", "年度会员" or "月度会员". It is compared with server product
     * names and converted by VipTypeNames.toCode for the vipType field sent to the server.
     */
    private String curVipType;
    /**
     * Retries left for api/updateVip after a failed reply or error; both update callbacks
     * decrement it, and payWithWechat resets it to 3 before each WeChat order.
     */
    private int retryCount = 3;
    /**
     * 是否选中的是微信支付
     */
    private boolean selectedWechat = true;

    /**
     * These static bridges give the package's callback and task classes access to this activity's
     * private fields and methods.
     */
    public static final String getVipType(VipActivity activity) {
        return activity.curVipType;
    }

    public static final int getRetryCount(VipActivity activity) {
        return activity.retryCount;
    }

    public static final ArrayList getVipList(VipActivity activity) {
        return activity.vipList;
    }

    public static final void retryLoadVipPrices(VipActivity activity) {
        activity.loadVipPrices();
    }

    public static final void dismissLoading(VipActivity activity) {
        activity.dismissTipDialog();
    }

    /**
     * Reached from the Alipay callback, WechatCallbackTask and both retry tasks; each call posts a
     * new update request with new callbacks for the same order number.
     */
    public static final void callRequestVipUpdate(VipActivity activity, String orderNo) {
        activity.requestVipUpdate(orderNo);
    }

    public static final void setRetryCount(VipActivity activity, int count) {
        activity.retryCount = count;
    }

    public static final void showErrorTip(VipActivity activity, View view, String message) {
        activity.showAutoDismissTip(view, message);
    }

    public static final void showVipLoadError(VipActivity activity) {
        activity.showVipLoadErrorDialog();
    }

    public static final void notifyVipOpened(VipActivity activity, User user) {
        activity.handleVipOpenSuccess(user);
    }

    public static final void refreshVipPrices(VipActivity activity) {
        activity.showVipPrices();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vip;
    }

    /**
     * Sets up the screen: the back button finishes the activity, card 1 is preselected, and the
     * three original prices are struck through before the payment setup.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void initData() {
        ((QMUITopBarLayout) getCachedView(ResourceIds.topBarId)).setBottomDividerAlpha(0);
        ((QMUITopBarLayout) getCachedView(ResourceIds.topBarId)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        VipActivity.this.finish();
                    }
                });

        /** 默认开通永久会员 */
        this.curVipType = "永久会员";
        ((LinearLayout) getCachedView(ResourceIds.vipLayout1)).setSelected(true);
        ((TextView) getCachedView(ResourceIds.originalPrice1)).setPaintFlags(((TextView) getCachedView(ResourceIds.originalPrice1)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) getCachedView(ResourceIds.originalPrice2)).setPaintFlags(((TextView) getCachedView(ResourceIds.originalPrice2)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) getCachedView(ResourceIds.originalPrice3)).setPaintFlags(((TextView) getCachedView(ResourceIds.originalPrice3)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        /** 隐藏微信支付，仅使用支付宝支付 */
        ((ImageView) getCachedView(ResourceIds.payWechat)).setImageResource(R.mipmap.login_vip_wechat_pay_nor);
        ((ImageView) getCachedView(ResourceIds.payAli)).setImageResource(R.mipmap.login_vip_ali_pay_sel);
        ImageView wechatPayView = (ImageView) getCachedView(ResourceIds.payWechat);
        wechatPayView.setVisibility(View.GONE);
        ImageView aliPayView = (ImageView) getCachedView(ResourceIds.payAli);
        aliPayView.setVisibility(View.VISIBLE);
        // With both icons disabled, vipBtnClick gets no clicks from them, so selectedWechat stays
        // false and every purchase goes through payWithAlipay with the price unscaled.
        this.selectedWechat = false;
        wechatPayView.setEnabled(false);
        aliPayView.setEnabled(false);
        // Loads prices last; until the query succeeds, vipList is empty and getVipPrice finds no
        // matching plan.
        loadVipPrices();
    }

    /**
     * A null findViewById result is cached as well, but get returns null for it, so a missing id
     * is searched again on every call.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    /**
     * 生成支付订单号
     */
    private String generateOutTradeNo() {
        /** 生成随机四位数 */
        int randomPre = (int) ((Math.random() * 9 + 1) * 1000);
        // randomPre is (r*9+1)*1000 for r in [0,1), giving 1000..9999. The number takes the form
        // <millis>_<four digits>_<channel string>, for example T_4821_c for time T and channel c.
        long nowTime = System.currentTimeMillis();
        String suffix = randomPre + "_" + getString(R.string.channel);
        return nowTime + "_" + suffix;
    }

    /**
     * Any exception while reading the package info is printed and gives null, which payWithWechat
     * passes into WechatModel.
     */
    private String getAppPackageName() {
        try {
            /** 获取包名 */
            PackageInfo packageInfo = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 获取vip会员价格 */
    private String getVipPrice() {
        // Returns the price of the first vipList entry whose product name equals curVipType, or
        // "0" when none matches, which includes the empty list before prices load.
        int listSize = this.vipList.size();
        for (int i = 0; i < listSize; i++) {
            VipGoodsModel vipItem = this.vipList.get(i);
            String currentVipType = this.curVipType;
            // Calling equals on curVipType means an entry with a null product name simply does not
            // match.
            if (currentVipType.equals(vipItem.getProductName())) {
                return vipItem.getProductPrice();
            }
        }
        return "0";
    }

    /**
     * 加载VIP价格
     */
    private void loadVipPrices() {
        // The loading dialog opened here is closed by both the result consumer and the error
        // consumer.
        showTipDialog("请稍后...");
        // The form field key goes to api/queryVipPriceByKey; RxLife.toMain delivers results on the
        // main thread and binds the subscription to this activity's lifecycle.
        RxHttpFormParam httpParams = RxHttp.postForm("api/queryVipPriceByKey");
        httpParams.add("key", "YOUR_APP_ID");
        ((ObservableLife<VipConfigModel>) httpParams.asClass(VipConfigModel.class).to(RxLife.toMain(this)))
                .subscribe(new io.reactivex.rxjava3.functions.Consumer<VipConfigModel>() {
                    @Override
                    public final void accept(VipConfigModel model) {
                        // Prices show only for code 200 with a non-empty list of exactly three
                        // plans; any other outcome opens the non-cancelable load-error dialog. A
                        // wrong count still leaves the new list in vipList.
                        if (model.getCode() == 200) {
                            /** 请求成功 */
                            Collection tmpList = model.getObj();
                            if (!tmpList.isEmpty()) {
                                // Clearing before addAll keeps a retried load from stacking a
                                // second set of plans.
                                VipActivity.getVipList(VipActivity.this).clear();
                                VipActivity.getVipList(VipActivity.this).addAll(tmpList);
                                if (VipActivity.getVipList(VipActivity.this).size() == 3) {
                                    VipActivity.refreshVipPrices(VipActivity.this);
                                } else {
                                    VipActivity.showVipLoadError(VipActivity.this);
                                }
                            } else {
                                VipActivity.showVipLoadError(VipActivity.this);
                            }
                        } else {
                            VipActivity.showVipLoadError(VipActivity.this);
                        }
                        // Runs on every result path, including those that have just opened the
                        // error dialog.
                        VipActivity.dismissLoading(VipActivity.this);
                    }
                }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        VipActivity.dismissLoading(VipActivity.this);
                        VipActivity.showVipLoadError(VipActivity.this);
                    }
                });
    }

    /**
     * Posts the username and password from UserManager, the vipType code of curVipType and the
     * order number. Replies go to UpdateVipCallback and errors to UpdateVipErrorCallback; both
     * hold orderNo, so their retries resend the same order.
     */
    private void requestVipUpdate(String orderNo) {
        RxHttpFormParam httpParams = RxHttp.postForm("api/updateVip");
        httpParams.add("appid", "YOUR_APP_ID");
        UserManager manager = UserManager.getInstance();
        User curUser = manager.getUser();
        httpParams.add("username", curUser.getUsername());
        UserManager manager2 = UserManager.getInstance();
        User curUser2 = manager2.getUser();
        httpParams.add("psw", curUser2.getPassword());
        String str = this.curVipType;
        // curVipType is read at send time, so a delayed retry sends whichever plan is selected
        // when it runs.
        httpParams.add("vipType", VipTypeNames.toCode(str));
        httpParams.add("orderNo", orderNo);

        ((ObservableLife<ApiModel>) httpParams.asClass(ApiModel.class).to(RxLife.toMain(this)))
                .subscribe(new UpdateVipCallback<>(this, orderNo),
                        new UpdateVipErrorCallback<>(this, orderNo));
    }

    /**
     * 提示vip会员加载失败
     */
    private void showVipLoadErrorDialog() {
        // Offers only two choices: exit, which finishes the activity, or retry, which reruns
        // loadVipPrices. setCancelable(false) keeps the back key from dismissing it.
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setTitle("提示");
        builder.setMessage("会员数据加载失败");
        builder.setCancelable(false);
        builder.addAction("退出", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(final QMUIDialog dialog, final int it) {
                dialog.dismiss();
                VipActivity.this.finish();
            }
        });
        builder.addAction(0, "重试", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(final QMUIDialog dialog, final int it) {
                dialog.dismiss();
                VipActivity.retryLoadVipPrices(VipActivity.this);
            }
        });
        builder.create(R.style.QMUI_Dialog).show();
    }

    /**
     * 支付宝支付
     */
    private void payWithAlipay(int amount) {
        // This order number travels into the pay callback and then to requestVipUpdate, so the
        // server update names the same trade.
        String outTradeNo = generateOutTradeNo();
        if (android.text.TextUtils.isEmpty(outTradeNo)) {
            finish();
            Toast.makeText(this, "请重新登录", 0).show();
            return;
        }
        String vipName = getString(org.litepal.R.string.app_name);
        String str = this.curVipType;

        // The subject is the app name, "-" and the name label of the selected card: card 1, 2 or 3
        // for "永久会员", "年度会员" or "月度会员". For example, app name A and label L give "A-L". Any other
        // plan uses the app name alone.
        String subjectStr;
        if (str.equals("永久会员")) {
            StringBuilder sb = new StringBuilder();
            sb.append(vipName);
            sb.append("-");
            TextView vipName1 = (TextView) getCachedView(ResourceIds.name1);
            sb.append(vipName1.getText().toString());
            subjectStr = sb.toString();
        } else {
            String str2 = this.curVipType;
            if (str2.equals("年度会员")) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(vipName);
                sb2.append("-");
                TextView vipName2 = (TextView) getCachedView(ResourceIds.name2);
                sb2.append(vipName2.getText().toString());
                subjectStr = sb2.toString();
            } else {
                String str3 = this.curVipType;
                if (str3.equals("月度会员")) {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(vipName);
                    sb3.append("-");
                    TextView vipName3 = (TextView) getCachedView(ResourceIds.name3);
                    sb3.append(vipName3.getText().toString());
                    subjectStr = sb3.toString();
                } else {
                    subjectStr = vipName;
                }
            }
        }

        // amount arrives unscaled because vipBtnClick multiplies by 100 only for WeChat; a price
        // of "30" is sent here as "30".
        String amountStr = String.valueOf(amount);
        Map<String, String> buildOrderParams = AlipayParams.buildOrderParams(
                "YOUR_ALIPAY_APP_ID",
                true,
                App.getContext().getPackageName(),
                amountStr,
                subjectStr,
                outTradeNo);
        // buildQuery turns the order map into the query string, and buildSign signs the same map;
        // they are joined with "&" to form orderInfo for the payer.
        String buildOrderParam = AlipayParams.buildQuery(buildOrderParams);
        String buildSign = AlipayParams.buildSign(
                buildOrderParams,
                "YOUR_RSA2_PRIVATE_KEY",
                true);
        String orderInfo = buildOrderParam + "&" + buildSign;
        // This dialog stays open through payment and, after status 9000, through the update
        // request, whose callbacks close it.
        showTipDialog("正在支付，请稍后...");
        AlipayPayer.PayBuilder builder = new AlipayPayer.PayBuilder(this);
        builder.orderInfo(orderInfo);
        builder.callback(new PayCallback() {
            @Override
            public void onResult(String status, String message, String str) {
                // Only "9000" proceeds to the server update with outTradeNo. "6001" shows the
                // cancel tip and any other status shows the failure tip, each after closing the
                // dialog.
                if ("9000".equals(status)) {
                    VipActivity.callRequestVipUpdate(VipActivity.this, outTradeNo);
                } else if ("6001".equals(status)) {
                    VipActivity.dismissLoading(VipActivity.this);
                    VipActivity.showErrorTip(VipActivity.this, (QMUITopBarLayout) VipActivity.this.getCachedView(ResourceIds.topBarId), "支付取消");
                } else {
                    VipActivity.dismissLoading(VipActivity.this);
                    VipActivity.showErrorTip(VipActivity.this, (QMUITopBarLayout) VipActivity.this.getCachedView(ResourceIds.topBarId), "支付失败");
                }
            }
        });
        builder.showLoading(true);
        builder.build();
    }

    /**
     * 微信支付
     */
    private void payWithWechat(int amount) {
        WechatModel wechatModel;
        // Uses the same order number scheme as Alipay; the number is kept in WechatPayListener for
        // the update after payment.
        String outTradeNo = generateOutTradeNo();
        if (TextUtils.isEmpty(outTradeNo)) {
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        String str = this.curVipType;
        // The hash comparisons only narrow the branch and equals decides, so a name matching none
        // of the three literals leaves wechatModel null.
        int hashCode = str.hashCode();
        if (hashCode == 744280752) {
            if (str.equals("年度会员"))
                wechatModel = new WechatModel(
                        outTradeNo,
                        String.valueOf(amount),
                        ((TextView) getCachedView(ResourceIds.name2)).getText() + "-" + getString(org.litepal.R.string.app_name),
                        getAppPackageName(),
                        "https://www.baidu.com/");
            else
                wechatModel = null;
        } else if (hashCode == 809701788) {
            if (str.equals("月度会员"))
                wechatModel = new WechatModel(
                        outTradeNo,
                        String.valueOf(amount),
                        ((TextView) getCachedView(ResourceIds.name3)).getText() + "-" + getString(org.litepal.R.string.app_name),
                        getAppPackageName(),
                        "https://www.baidu.com/");
            else
                wechatModel = null;
        } else if (hashCode == 845234763 && str.equals("永久会员")) {
            // Arguments are the order number, the amount in fen as text, a "<card name>-<app
            // name>" description, the package name and a fixed URL. The description order is the
            // reverse of the Alipay subject.
            wechatModel = new WechatModel(
                    outTradeNo,
                    String.valueOf(amount),
                    ((TextView) getCachedView(ResourceIds.name1)).getText() + "-" + getString(org.litepal.R.string.app_name),
                    getAppPackageName(),
                    "https://www.baidu.com/");
        } else {
            wechatModel = null;
        }

        // A null model means the plan was not recognised; the screen shows a toast and closes
        // without paying.
        if (wechatModel == null) {
            Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        /** 调用微信支付 */
        showTipDialog("正在支付，请稍后...");
        // Restores the three-retry budget before the payment whose success leads to api/updateVip.
        retryCount = 3;
        // The outcome arrives through WechatPayListener.onCallback, which moves it onto the UI
        // thread together with outTradeNo.
        WechatPayTools.wechatPayUnifyOrder(this,
                "",
                "",
                "",
                wechatModel,
                new WechatPayListener(this, outTradeNo));
    }

    /**
     * Last step of a paid purchase, reached from both update callbacks via notifyVipOpened: the
     * user passed in is saved, AdConfig.adEnabled is cleared and the screen finishes with
     * RESULT_OK.
     */
    private void handleVipOpenSuccess(User user) {
        Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show();
        /** 保存用户信息 */
        UserManager.getInstance().saveUser(user);
        AdConfig.adEnabled = false;

        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Fills the three cards from vipList by product name: card 1, 2 and 3 for "永久会员", "年度会員" and
     * "月度会员", with "¥" before both prices. Entries with a null or unmatched name are skipped. The
     * open button then copies the selected card's price label, so "¥30" gives "¥30  开通VIP".
     */
    @SuppressLint("SetTextI18n")
    private void showVipPrices() {
        int listSize = this.vipList.size();
        for (int i = 0; i < listSize; i++) {
            VipGoodsModel vipItem = this.vipList.get(i);
            String productName = vipItem.getProductName();
            if (productName != null) {
                int hashCode = productName.hashCode();
                if (hashCode != 744280752) {
                    if (hashCode != 809701788) {
                        if (hashCode == 845234763 && productName.equals("永久会员")) {
                            TextView nameView = (TextView) getCachedView(ResourceIds.name1);
                            nameView.setText(vipItem.getProductName());
                            TextView priceView = (TextView) getCachedView(ResourceIds.price1);
                            priceView.setText("¥" + vipItem.getProductPrice());
                            TextView originalPriceView = (TextView) getCachedView(ResourceIds.originalPrice1);
                            originalPriceView.setText("¥" + vipItem.getProductOriginalPrice());
                        }
                    } else if (productName.equals("月度会员")) {
                        TextView nameView = (TextView) getCachedView(ResourceIds.name3);
                        nameView.setText(vipItem.getProductName());
                        TextView priceView = (TextView) getCachedView(ResourceIds.price3);
                        priceView.setText("¥" + vipItem.getProductPrice());
                        TextView originalPriceView = (TextView) getCachedView(ResourceIds.originalPrice3);
                        originalPriceView.setText("¥" + vipItem.getProductOriginalPrice());
                    }
                } else if (productName.equals("年度会员")) {
                    TextView nameView = (TextView) getCachedView(ResourceIds.name2);
                    nameView.setText(vipItem.getProductName());
                    TextView priceView = (TextView) getCachedView(ResourceIds.price2);
                    priceView.setText("¥" + vipItem.getProductPrice());
                    TextView originalPriceView = (TextView) getCachedView(ResourceIds.originalPrice2);
                    originalPriceView.setText("¥" + vipItem.getProductOriginalPrice());
                }
            }
        }

        // Must follow the loop, since the button text is read from the price label the loop has
        // just set.
        String vipType = this.curVipType;
        int hashCode = vipType.hashCode();
        if (hashCode != 744280752) {
            if (hashCode != 809701788) {
                if (hashCode == 845234763 && vipType.equals("永久会员")) {
                    TextView openVip = (TextView) getCachedView(ResourceIds.openVip);
                    openVip.setText(((TextView) getCachedView(ResourceIds.price1)).getText() + "  开通VIP");
                }
            } else if (vipType.equals("月度会员")) {
                TextView openVip = (TextView) getCachedView(ResourceIds.openVip);
                openVip.setText(((TextView) getCachedView(ResourceIds.price3)).getText() + "  开通VIP");
            }
        } else if (vipType.equals("年度会员")) {
            TextView openVip = (TextView) getCachedView(ResourceIds.openVip);
            openVip.setText(((TextView) getCachedView(ResourceIds.price2)).getText() + "  开通VIP");
        }
    }

    /**
     * Dispatches on reference equality with cached views. The payment icons set selectedWechat and
     * swap icon images. The three cards set curVipType, selection, backgrounds and button text.
     * The open button starts payment, and restore opens PrivacyActivity with 2.
     */
    @SuppressLint("SetTextI18n")
    public final void vipBtnClick(View view) {
        if (view == (ImageView) getCachedView(ResourceIds.payWechat)) {
            this.selectedWechat = true;
            ((ImageView) getCachedView(ResourceIds.payWechat)).setImageResource(R.mipmap.login_vip_wechat_pay_sel);
            ((ImageView) getCachedView(ResourceIds.payAli)).setImageResource(R.mipmap.login_vip_ali_pay_nor);
        } else if (view == (ImageView) getCachedView(ResourceIds.payAli)) {
            this.selectedWechat = false;
            ((ImageView) getCachedView(ResourceIds.payWechat)).setImageResource(R.mipmap.login_vip_wechat_pay_nor);
            ((ImageView) getCachedView(ResourceIds.payAli)).setImageResource(R.mipmap.login_vip_ali_pay_sel);
        } else if (view == (LinearLayout) getCachedView(ResourceIds.vipLayout1)) {
            // Card 1 has its own check1/normal1 backgrounds while cards 2 and 3 share
            // check/normal. Each branch sets all three backgrounds so the previous selection is
            // cleared.
            this.curVipType = "永久会员";
            TextView openVip = (TextView) getCachedView(ResourceIds.openVip);
            openVip.setText(((TextView) getCachedView(ResourceIds.price1)).getText() + "  开通VIP");
            LinearLayout vipLayout1 = (LinearLayout) getCachedView(ResourceIds.vipLayout1);
            vipLayout1.setSelected(true);
            LinearLayout vipLayout2 = (LinearLayout) getCachedView(ResourceIds.vipLayout2);
            vipLayout2.setSelected(false);
            LinearLayout vipLayout3 = (LinearLayout) getCachedView(ResourceIds.vipLayout3);
            vipLayout3.setSelected(false);
            ((LinearLayout) getCachedView(ResourceIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_check1);
            ((LinearLayout) getCachedView(ResourceIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout) getCachedView(ResourceIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (view == (LinearLayout) getCachedView(ResourceIds.vipLayout2)) {
            this.curVipType = "年度会员";
            TextView openVip = (TextView) getCachedView(ResourceIds.openVip);
            openVip.setText(((TextView) getCachedView(ResourceIds.price2)).getText() + "  开通VIP");
            LinearLayout vipLayout1 = (LinearLayout) getCachedView(ResourceIds.vipLayout1);
            vipLayout1.setSelected(false);
            LinearLayout vipLayout2 = (LinearLayout) getCachedView(ResourceIds.vipLayout2);
            vipLayout2.setSelected(true);
            LinearLayout vipLayout3 = (LinearLayout) getCachedView(ResourceIds.vipLayout3);
            vipLayout3.setSelected(false);
            ((LinearLayout) getCachedView(ResourceIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) getCachedView(ResourceIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_check);
            ((LinearLayout) getCachedView(ResourceIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_normal);
        } else if (view == (LinearLayout) getCachedView(ResourceIds.vipLayout3)) {
            this.curVipType = "月度会员";
            TextView openVip = (TextView) getCachedView(ResourceIds.openVip);
            openVip.setText(((TextView) getCachedView(ResourceIds.price3)).getText() + "  开通VIP");
            LinearLayout vipLayout1 = (LinearLayout) getCachedView(ResourceIds.vipLayout1);
            vipLayout1.setSelected(false);
            LinearLayout vipLayout2 = (LinearLayout) getCachedView(ResourceIds.vipLayout2);
            vipLayout2.setSelected(false);
            LinearLayout vipLayout3 = (LinearLayout) getCachedView(ResourceIds.vipLayout3);
            vipLayout3.setSelected(true);
            ((LinearLayout) getCachedView(ResourceIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout) getCachedView(ResourceIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            ((LinearLayout) getCachedView(ResourceIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_check);
        } else if (view == (TextView) getCachedView(ResourceIds.openVip)) {
            /** 开通VIP */
            UserManager userManager = UserManager.getInstance();
            // An existing VIP is stopped here, before any order number or payment is created.
            if (userManager.isVip()) {
                showAutoDismissWarning((QMUITopBarLayout) getCachedView(ResourceIds.topBarId), "您已经是会员了");
                return;
            }
            String vipPrice = getVipPrice();
            if (vipPrice == null || vipPrice.length() == 0) {
                showAutoDismissTip((QMUITopBarLayout) getCachedView(ResourceIds.topBarId), "会员数据加载失败");
                return;
            }
            // The plan price must be an integer string; "30" gives 30, which becomes 3000 fen for
            // WeChat.
            int amount = Integer.parseInt(vipPrice);
            boolean z = this.selectedWechat;
            // selectedWechat is read once into z, so the scaling and the choice of payer use the
            // same value.
            if (z) {
                /** 微信支付这里的单位是分 */
                amount *= 100;
            }
            if (z) {
                payWithWechat(amount);
            } else {
                payWithAlipay(amount);
            }
        } else if (view == (TextView) getCachedView(ResourceIds.restore)) {
            // Opens PrivacyActivity through its companion start method with argument 2.
            PrivacyActivity.Companion.start(this, 2);
        }
    }
}
