package com.obreto.conversion.diy.activity;

import android.webkit.ValueCallback;

/**
 * Ignores the JavaScript result; one shared instance serves every call.
 */
final class SetVipQqCallback<T> implements ValueCallback<String> {
  public static final SetVipQqCallback INSTANCE;

  @Override
  public final void onReceiveValue(String it) {
  }

  static {
    SetVipQqCallback var0 = new SetVipQqCallback();
    INSTANCE = var0;
  }
}
