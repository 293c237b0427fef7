// A replacement of LitePal's entry point (the library is not served): initialize() does nothing,
// as the app reads and writes no LitePal tables.
package org.litepal;

import android.content.Context;

public final class LitePal {
    private LitePal() {
    }

    public static void initialize(Context context) {
    }
}
