package com.obreto.conversion.diy.loginAndVip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.obreto.conversion.diy.AppDriver;
import com.obreto.conversion.diy.ad.BaseAdActivity;
import com.obreto.conversion.diy.f.UserManager;
import com.obreto.conversion.diy.loginAndVip.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import format.conversion.diy.R;

/** Job 19's VIP dialog: what each of its buttons does, and that a VIP user never sees it. */
@RunWith(RobolectricTestRunner.class)
public class VipDialogTest {

    private final List<String> calls = new ArrayList<>();
    private final VipDialogCallback callback = new VipDialogCallback() {
        @Override public void onDialogClosed() { calls.add("closed"); }
        @Override public void onVipConfirmed() { calls.add("vip"); }
    };
    private Activity screen;

    @Before
    public void setUp() {
        UserManager.getInstance().logout();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        UserManager.getInstance().logout();
    }

    @Test
    public void eachButtonDoesItsOwnThing() throws Exception {
        BaseAdActivity.lastAdShownTime = 0;
        Dialog dialog = show(false);
        tap(dialog, R.id.showAd);
        assertEquals(List.of("closed"), calls);
        assertTrue(BaseAdActivity.lastAdShownTime > 0);

        dialog = show(true);
        assertEquals(View.GONE, dialog.findViewById(R.id.showAd).getVisibility());
        tap(dialog, R.id.buy);
        Intent next = AppDriver.nextStarted();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isBuy", false));

        tap(show(false), R.id.close);
        assertEquals(List.of("closed"), calls);
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void aVipUserGoesOnWithoutTheDialog() {
        User user = new User();
        user.setIsVip(1);
        UserManager.getInstance().saveUser(user);
        VipDialog.showIfNeeded(screen, callback, false);
        assertEquals(List.of("vip"), calls);
        assertNull(AppDriver.dialog());
    }

    private Dialog show(boolean hideAd) {
        VipDialog.showIfNeeded(screen, callback, hideAd);
        Dialog dialog = AppDriver.dialog();
        assertTrue(dialog instanceof VipDialog);
        return dialog;
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
    }
}
