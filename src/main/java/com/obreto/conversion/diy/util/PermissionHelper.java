package com.obreto.conversion.diy.util;

import android.app.Activity;

import g.g.a.e_2;
import g.g.a.k_2;

import java.util.List;

public class PermissionHelper {

    public static void requestPermissions(Activity activity, final OnGrantedListener listener, String... permissions) {
        k_2 request = k_2.m(activity);
        request.g(permissions);
        request.h(new e_2() {
            boolean dialogShown = false;
            @Override
            public void a(List<String> granted, boolean allGranted) {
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
            public void b(List<String> deniedDangerous, boolean hasAlwaysDenied) {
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
        com.qmuiteam.qmui.widget.dialog.b.a commonTipDialog =
                new com.qmuiteam.qmui.widget.dialog.b.a(activity);
        commonTipDialog.B("未授予相关权限，功能无法正常使用，是否去授权？");
        commonTipDialog.c("", (dialog, index) -> {
            dialog.dismiss();
        });
        commonTipDialog.c("", (dialog, index) -> {
            dialog.dismiss();
            k_2.j(activity, permissions);
        });
        commonTipDialog.v();
    }

    /** 授权结果监听器 */
    public interface OnGrantedListener {
        void onGranted();
    }
}
