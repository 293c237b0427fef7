/*
 * A stand-in for the Alipay SDK's H5PayActivity: an empty Activity (the app's H5 payment path is
 * never reached).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class H5PayActivity extends Activity {
}
