/*
 * Handles the api/updateVip reply that follows a paid order. Code 200 takes the returned user and
 * finishes through VipActivity.notifyVipOpened. Any other code spends one of the activity's
 * retries and reposts the request through UpdateVipRetryTask a second later. With no retries left,
 * the current local user is marked VIP with the selected type, the order number and openVipFaild
 * true, then passed on the same way.
 */
package com.obreto.conversion.diy.loginAndVip.ui;

import com.obreto.conversion.diy.ResourceIds;
import com.obreto.conversion.diy.f.UserManager;
import com.obreto.conversion.diy.f.VipTypeNames;
import com.obreto.conversion.diy.loginAndVip.model.ApiModel;
import com.obreto.conversion.diy.loginAndVip.model.User;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import io.reactivex.rxjava3.functions.Consumer;

final class UpdateVipCallback<T> implements Consumer<ApiModel> {
    final String orderNo;
    final VipActivity activity;

    UpdateVipCallback(VipActivity activity, String str) {
        this.activity = activity;
        this.orderNo = str;
    }

    @Override
    public final void accept(ApiModel apiModel) {
        /** 关闭弹窗 */
        VipActivity.dismissLoading(activity);
        User user;
        if (apiModel.getCode() == 200) {
            user = apiModel.getObj();
            UserManager manager = UserManager.getInstance();
            User curUser = manager.getUser();
            // The returned user gets the stored password copied in, so the user saved on success
            // keeps the psw that requestVipUpdate sends.
            user.setPassword(curUser.getPassword());
        } else {
            /** 如果服务端更新失败，本地先认为是会员，但openVipFaild为true */
            if (VipActivity.getRetryCount(activity) > 0) {
                VipActivity.setRetryCount(activity, VipActivity.getRetryCount(activity) - 1);
                ((QMUITopBarLayout) activity.getCachedView(ResourceIds.topBarId)).postDelayed(new UpdateVipRetryTask(this), (long) 1000);
                return;
            }
            /** 关闭弹窗 */
            VipActivity.dismissLoading(activity);
            UserManager manager = UserManager.getInstance();
            User curUser = manager.getUser();
            user = curUser;
            user.setIsVip(1);
            user.setVipType(VipTypeNames.toCode(VipActivity.getVipType(activity)));
            user.setOrderNo(orderNo);
            user.setOpenVipFaild(true);
        }
        /** 更新用户信息并退出 */
        VipActivity.notifyVipOpened(activity, user);
    }
}
