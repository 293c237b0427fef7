package com.obreto.conversion.diy.util;

import android.content.Context;

import g.g.a.e_2;
import g.g.a.k_2;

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
        k_2 request = k_2.m(context);
        request.g(permissions);
        request.h(new e_2() {
            @Override
            public void a(List<String> granted, boolean allGranted) {
                listener.onResult(true);
            }

            @Override
            public void b(List<String> deniedDangerous, boolean hasAlwaysDenied) {
                listener.onResult(false);
                e_2.super.b(deniedDangerous, hasAlwaysDenied);
            }
        });
        return this;
    }

    public void setListener(BooleanCallback listener) {
        this.listener = listener;
    }

    public interface BooleanCallback {
        void onResult(Boolean result);
    }

}
