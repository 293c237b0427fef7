package com.obreto.conversion.diy;

import format.conversion.diy.R;

/**
 * Ids of the views that MainActivity and PrivacyActivity look up.
 */
public final class ViewIds {
    public static final int pager = R.id.pager;
    public static final int tabSegment = R.id.tabSegment;
    public static final int topBar = ResourceIds.topBarId;
    public static final int webView = R.id.webView;
    public static final int bannerContainer = R.id.bannerContainer;
}
