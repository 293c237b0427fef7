/*
 * Requests runtime permissions and calls the listener only when every requested permission is
 * granted. Any other outcome shows a dialog offering to open the permission settings page for the
 * listed permissions. The dialog appears at most once per request, because the dialogShown flag
 * lives in that request's callback object.
 */
package com.obreto.conversion.diy.util;

import android.app.Activity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.List;

public class PermissionHelper {

    public static void requestPermissions(Activity activity, final OnGrantedListener listener, String... permissions) {
        XXPermissions request = XXPermissions.with(activity);
        request.permission(permissions);
        request.request(new OnPermissionCallback() {
            boolean dialogShown = false;
            @Override
            public void onGranted(List<String> granted, boolean allGranted) {
                // When only some permissions are granted, the listener is not called and the
                // dialog path below runs instead.
                if (allGranted) {
                    if (listener != null)
                        listener.onGranted();
                } else {
                    if (!dialogShown) {
                        showPermissionDeniedDialog(activity, granted);
                        dialogShown = true;
                    }
                }
            }

            @Override
            public void onDenied(List<String> deniedDangerous, boolean hasAlwaysDenied) {
                if (!dialogShown) {
                    showPermissionDeniedDialog(activity, deniedDangerous);
                    dialogShown = true;
                }
            }
        });
    }

    /**
     * 显示权限被拒绝的对话框
     * @param activity 当前活动
     * @param permissions 被拒绝的权限列表
     */
    private static void showPermissionDeniedDialog(Activity activity, List<String> permissions) {
        QMUIDialog.MessageDialogBuilder commonTipDialog =
                new QMUIDialog.MessageDialogBuilder(activity);
        commonTipDialog.setMessage("未授予相关权限，功能无法正常使用，是否去授权？");
        commonTipDialog.addAction("取消", (dialog, index) -> {
            dialog.dismiss();
        });
        commonTipDialog.addAction("去授权", (dialog, index) -> {
            dialog.dismiss();
            // Dismisses the dialog first, then opens the settings page where the user can grant
            // the permissions by hand; the listener is not called on return.
            XXPermissions.startPermissionActivity(activity, permissions);
        });
        commonTipDialog.show();
    }

    /** 授权结果监听器 */
    public interface OnGrantedListener {
        void onGranted();
    }
}
