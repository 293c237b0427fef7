// A replacement of LitePal's entry point (the library is not served): initialize() keeps the
// application context; the app reads and writes no LitePal tables.
package org.litepal;

import android.content.Context;

public final class LitePal {
    private static Context context;

    private LitePal() {
    }

    public static void initialize(Context context) {
        LitePal.context = context;
    }
}
