/*
 * Handles an api/updateVip request that ends in an error rather than a reply. It follows the same
 * plan as the non-200 branch of UpdateVipCallback. While retries remain, it reposts the request
 * after one second through UpdateVipErrorRetryTask. Otherwise it marks the local user as VIP with
 * openVipFaild true and finishes through notifyVipOpened.
 */
package com.obreto.conversion.diy.loginAndVip.ui;

import com.obreto.conversion.diy.ResourceIds;
import com.obreto.conversion.diy.f.UserManager;
import com.obreto.conversion.diy.f.VipTypeNames;
import com.obreto.conversion.diy.loginAndVip.model.User;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import io.reactivex.rxjava3.functions.Consumer;

final class UpdateVipErrorCallback<T> implements Consumer<Throwable> {
    final VipActivity activity;
    final String orderNo;

    UpdateVipErrorCallback(VipActivity activity, String str) {
        this.activity = activity;
        this.orderNo = str;
    }

    @Override
    public final void accept(Throwable it) {
        /** 关闭弹窗 */
        VipActivity.dismissLoading(activity);
        // The retry count is shared with UpdateVipCallback; starting from 3, up to three more
        // requests go out before the fallback.
        if (VipActivity.getRetryCount(activity) > 0) {
            VipActivity.setRetryCount(activity, VipActivity.getRetryCount(activity) - 1);
            ((QMUITopBarLayout) activity.getCachedView(ResourceIds.topBarId)).postDelayed(new UpdateVipErrorRetryTask(this), (long) 1000);
            return;
        }
        /** 关闭弹窗 */
        VipActivity.dismissLoading(activity);
        UserManager manager = UserManager.getInstance();
        User curUser = manager.getUser();
        User user = curUser;
        user.setIsVip(1);
        user.setVipType(VipTypeNames.toCode(VipActivity.getVipType(activity)));
        user.setOrderNo(orderNo);
        user.setOpenVipFaild(true);
        VipActivity.notifyVipOpened(activity, user);
    }
}
