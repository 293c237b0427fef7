/*
 * A lazily created single instance requests the all-files storage permission and reports the
 * outcome as a Boolean to one stored listener. Because the listener lives on the singleton, the
 * most recently set listener receives the result of every request.
 */
package com.obreto.conversion.diy.util;

import android.content.Context;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class StoragePermissionManager {

    private static StoragePermissionManager instance;
    private BooleanCallback listener;

    public static StoragePermissionManager getInstance() {
        if (instance == null) {
            instance = new StoragePermissionManager();
        }
        return instance;
    }

    public StoragePermissionManager requestStoragePermission(Context context) {
        String[] permissions = {
                "android.permission.MANAGE_EXTERNAL_STORAGE"
        };
        XXPermissions request = XXPermissions.with(context);
        request.permission(permissions);
        request.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean allGranted) {
                // Reports true whenever this callback runs, without checking allGranted; with a
                // single permission requested, that covers the only case.
                listener.onResult(true);
            }

            @Override
            public void onDenied(List<String> deniedDangerous, boolean hasAlwaysDenied) {
                listener.onResult(false);
                OnPermissionCallback.super.onDenied(deniedDangerous, hasAlwaysDenied);
            }
        });
        // Returning this lets setListener be chained after the request. The listener is read only
        // when a result callback fires, so it has to be set by then.
        return this;
    }

    public void setListener(BooleanCallback listener) {
        this.listener = listener;
    }

    public interface BooleanCallback {
        void onResult(Boolean result);
    }

}
