/*
 * Follows the chain of activities the app starts from its launcher intent. Each intent is launched
 * through AppDriver, the screen's view tree and any open dialog are printed by the recursive print
 * walk, and AppDriver.nextStarted supplies the next intent until it returns null. The run passes
 * only if the last screen reached is NewMainActivity.
 */
package com.obreto.conversion.diy;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obreto.conversion.diy.activity.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.AppServer;
import standin.server.OcrServer;

/**
 * The README's start command (not one of the tests): starts the app from its launcher entry in the
 * manifest, with the stand-in servers up, and prints what each screen it reaches shows. On the
 * first-start consent dialog it taps "同意".
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer.start(0);
        OcrServer.start(0);
        // getLaunchIntentForPackage resolves the manifest's launcher activity; if it were null the
        // loop would never run, screen would stay null and the final instanceof check would fail.
        Intent intent = AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName());
        Activity screen = null;
        while (intent != null) {
            screen = AppDriver.launch(intent);
            System.out.println("== " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView(), "  ");
            Dialog dialog = AppDriver.dialog();
            if (dialog != null) {
                System.out.println("  dialog:");
                print(dialog.getWindow().getDecorView(), "    ");
                System.out.println("  (tapping 同意)");
                // The click comes before nextStarted is read, so an activity started by the tap is
                // the one followed next.
                AppDriver.click(dialog.getWindow().getDecorView(), "同意");
            }
            intent = AppDriver.nextStarted();
        }
        assertTrue(screen instanceof NewMainActivity);
    }

    /**
     * Depth-first walk that skips a hidden view together with its whole subtree; children keep the
     * parent's indent, so each screen prints as one flat list under its header.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof RecyclerView) {
            // A list prints its adapter's item count, and the rows it has laid out are still
            // printed by the child walk below, because RecyclerView is also a ViewGroup.
            System.out.println(indent + "[" + ((RecyclerView) view).getAdapter().getItemCount() + " tiles]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
