package com.obreto.conversion.diy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.obreto.conversion.diy.ad.TTAdHelper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a person would under Robolectric: starts the screens the app starts, lets the
 * main thread run while background work answers, reads and clicks the views on screen.
 */
public final class AppDriver {

    public static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Runs the main thread for the given time, in small steps, so background answers get in. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** Runs the main thread until the condition holds; fails after 60 s of wall-clock time. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        if (!waitFor(condition, 60_000)) {
            throw new AssertionError("timed out");
        }
    }

    private static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(20);
        }
        return true;
    }

    /** Waits up to 10 s (wall clock) for the app to start another screen; returns that intent or null. */
    public static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, 10_000);
        return next[0];
    }

    /** Starts the ad SDK stand-in as the launcher screen starts it. */
    public static void initAdSdk() {
        TTAdHelper.initSdk(new TTAdSdk.InitCallback() {
            @Override public void success() { }
            @Override public void fail(int code, String msg) { }
        });
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app(), type));
    }

    /**
     * Screens live on in static places (EventBus, singletons) after their test; the first launch in
     * a new test destroys the screens of the tests before it.
     */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        if (launchedIn != app()) {
            List<ActivityController<?>> old = new ArrayList<>(launched);
            launched.clear();
            launchedIn = app();
            for (ActivityController<?> screen : old) {
                try {
                    screen.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // A screen of an ended test that cannot run its teardown any more.
                }
                EventBus.getDefault().unregister(screen.get());
            }
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    private static final List<ActivityController<?>> launched = new ArrayList<>();
    private static App launchedIn;

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The texts shown in a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Clicks the shown view whose text is the given one. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
