/*
 * Holds one shared no-op callback for the result of the setqq script, which it discards.
 */
package com.obreto.conversion.diy.activity;

import android.webkit.ValueCallback;

final class SetVipQqCallback implements ValueCallback<String> {
  public static final SetVipQqCallback INSTANCE;

  @Override
  public final void onReceiveValue(String value) {
  }

  static {
    INSTANCE = new SetVipQqCallback();
  }
}
