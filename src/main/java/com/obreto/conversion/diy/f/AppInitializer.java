package com.obreto.conversion.diy.f;

import com.obreto.conversion.diy.App;

import format.conversion.diy.R;

/**
 * App constants that the about page and the policy pages show, filled by the launcher.
 */
public class AppInitializer {

    /** QQ number put into the policy pages. */
    public static String qq;
    /** Customer-service QQ number on the about page. */
    public static String serviceQq;

    public static void init() {
        serviceQq = App.getContext().getString(R.string.service_qq);
        qq = serviceQq;
    }
}
