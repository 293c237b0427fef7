/*
 * Holds one shared no-op callback that receives the result of the textModify script and discards
 * it.
 */
package com.obreto.conversion.diy.activity;

import android.webkit.ValueCallback;

final class TextModifyCallback implements ValueCallback<String> {
  public static final TextModifyCallback INSTANCE;

  @Override
  public final void onReceiveValue(String value) {
  }

  static {
    INSTANCE = new TextModifyCallback();
  }
}
