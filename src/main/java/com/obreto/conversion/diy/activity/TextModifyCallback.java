package com.obreto.conversion.diy.activity;

import android.webkit.ValueCallback;

/**
 * Ignores the JavaScript result; one shared instance serves every call.
 */
final class TextModifyCallback<T> implements ValueCallback<String> {
  public static final TextModifyCallback INSTANCE;

  @Override
  public final void onReceiveValue(String it) {
  }

  static {
    TextModifyCallback var0 = new TextModifyCallback();
    INSTANCE = var0;
  }
}
