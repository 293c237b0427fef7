/*
 * Detects the soft keyboard appearing or disappearing by checking the height of the window's
 * visible frame on every global layout pass of the decor view. The first measurement becomes the
 * baseline. After that, a shrink or growth of more than 200 pixels is reported to the listener as
 * a show or hide, with the change as the height, and becomes the new baseline.
 */
package com.obreto.conversion.diy.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardHeightProvider {
    private View rootView;
    int lastHeight;

    public KeyboardHeightProvider(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                System.out.println("" + height);
                if (lastHeight == 0) {
                    lastHeight = height;
                    return;
                }
                if (lastHeight == height) return;

                // Going from 2000 to 1200 reports a show of 800 and stores 1200; returning to 2000
                // then reports a hide of 800. Changes of 200 or less leave the baseline untouched,
                // so small steps add up until their total exceeds 200.
                if (lastHeight - height > 200) {
                    if (listener != null) {
                        listener.onKeyboardShow(lastHeight  - height);
                    }
                } else if (height - lastHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardHide(height - lastHeight);
                    }
                } else {
                    return;
                }
                lastHeight = height;
            }
        });
    }

    private KeyboardListener listener;
    public static void listenKeyboard(Activity activity, KeyboardListener listener) {
        KeyboardHeightProvider keyboardHeightProvider = new KeyboardHeightProvider(activity);
        keyboardHeightProvider.setListener(listener);
    }

    private void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public interface KeyboardListener {
        void onKeyboardShow(int keyboardHeight);

        void onKeyboardHide(int keyboardHeight);
    }

}
