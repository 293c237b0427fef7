package com.obreto.conversion.diy.activity;

import android.webkit.ValueCallback;

/**
 * Ignores the JavaScript result; one shared instance serves every call.
 */
final class SetVipContentCallback<T> implements ValueCallback<String> {
  public static final SetVipContentCallback INSTANCE;

  @Override
  public final void onReceiveValue(String it) {
  }

  static {
    SetVipContentCallback var0 = new SetVipContentCallback();
    INSTANCE = var0;
  }
}
