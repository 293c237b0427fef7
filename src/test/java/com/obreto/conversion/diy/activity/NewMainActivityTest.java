/*
 * Launches NewMainActivity with the VIP flag set and checks its tile grid, the settings button and
 * a tile tap made without storage permission. Unlike the media tests, nothing here calls
 * MediaFixtures.setUp, so no storage permission is granted.
 */
package com.obreto.conversion.diy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obreto.conversion.diy.AppDriver;
import com.obreto.conversion.diy.ad.AdConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import format.conversion.diy.R;

/**
 * The main screen's tool tiles, its settings button and the storage permission asked first.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {

    private NewMainActivity main;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        AdConfig.isVip = true;
        main = AppDriver.launch(NewMainActivity.class);
        grid = main.findViewById(R.id.recyclerMain);
        AppDriver.run(100);
    }

    @Test
    public void sevenTilesInTwoColumnsAndTheSettingsButton() {
        // Seven tiles laid out by a two-column GridLayoutManager.
        assertEquals(7, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The top bar's right button starts MineActivity.
        main.findViewById(R.id.right).performClick();
        assertEquals(MineActivity.class.getName(), shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheStoragePermissionATileOnlyTellsSo() throws Exception {
        // With no storage permission granted, tapping tile 0 must stop at the permission check.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.run(50);
        // Nothing was started, and the dialog shown instead must contain "未获取本地权限".
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        assertTrue(AppDriver.texts(AppDriver.dialog().getWindow().getDecorView()).contains("未获取本地权限"));
    }
}
