/*
 * Binds the splash_container view into LauncherActivity.mSplashContainer as a FrameLayout. The
 * lookup throws if the view is missing, and unbind leaves the field as it is.
 */
package com.obreto.conversion.diy.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import format.conversion.diy.R;

public class LauncherActivity_ViewBinding implements Unbinder {
  public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
    target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
  }
}
