package com.obreto.conversion.diy.loginAndVip.ui;

import com.qmuiteam.qmui.widget.dialog.b;
import com.qmuiteam.qmui.widget.dialog.c;

final class DismissClickListener implements c.b {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override // com.qmuiteam.qmui.widget.dialog.c.b
    public final void a(b dialog, int index) {
        dialog.dismiss();
    }
}
