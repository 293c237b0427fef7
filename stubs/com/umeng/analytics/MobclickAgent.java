// A stand-in for Umeng's MobclickAgent (analytics SDK not served): every call does nothing.
package com.umeng.analytics;

public final class MobclickAgent {

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public enum PageMode {
        AUTO
    }
}
