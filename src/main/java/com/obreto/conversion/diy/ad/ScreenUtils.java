/*
 * Reads the real screen size in pixels through QMUIDisplayHelper, with index 0 as the width and
 * index 1 as the height, and converts pixels to dp by dividing by the display density.
 */
package com.obreto.conversion.diy.ad;

import android.content.Context;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/**
 * Full (real) screen size, for the splash ad slot.
 */
public class ScreenUtils {

    public static int getScreenWidthPx(Context context) {
        return QMUIDisplayHelper.getRealScreenSize(context)[0];
    }

    public static int getScreenHeightPx(Context context) {
        return QMUIDisplayHelper.getRealScreenSize(context)[1];
    }

    public static float pxToDp(Context context, int px) {
        // For example, 1080 px at density 3.0 gives 360 dp.
        return px / QMUIDisplayHelper.getDensity(context);
    }

    public static float getScreenWidthDp(Context context) {
        return pxToDp(context, getScreenWidthPx(context));
    }
}
