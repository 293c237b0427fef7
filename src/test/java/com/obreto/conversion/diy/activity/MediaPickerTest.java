/*
 * Drives the media picker from MainActivity over the test MediaStore that MediaFixtures registers.
 * setUp inserts two pictures, and each test opens the picker in multiple or single mode, taps grid
 * items and confirms. It then hands the picker's result back to the main screen by hand and reads
 * the text of the tip dialog the main screen shows.
 */
package com.obreto.conversion.diy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.doris.media.picker.ui.MediaPickerActivity;
import com.obreto.conversion.diy.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import format.conversion.diy.R;

/** The media picker screen, over a device media store holding two pictures. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    /**
     * Paths of the inserted pictures in the order the store's query returns them: newest first, so
     * index 0 is "b.png" and index 1 is "a.png".
     */
    private final List<String> pictures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MediaFixtures.setUp();
        for (String name : new String[]{"a.png", "b.png"}) {
            // Inserting at the front mirrors Store.query, which walks each table from its last row
            // to its first.
            pictures.add(0, MediaFixtures.picture(name));
            // Index 0 is the file just made, so its row and its path are added together.
            MediaFixtures.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures.get(0));
        }
    }

    @Test
    public void pickingTwoPicturesShowsTheCountThenGoMainOpensTheMainScreen() throws Exception {
        MainActivity main = AppDriver.launch(MainActivity.class);
        main.findViewById(R.id.btnMultiple).performClick();
        // Multiple mode, so both taps count and the tip is expected to report two pictures.
        pick(main, 0, 1);
        // The tip text is passed as the message, so a failure shows what the dialog said.
        assertTrue(tip(), tip().contains("选择了2张图片"));

        main.findViewById(R.id.btnGoMain).performClick();
        assertEquals(NewMainActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aSinglePickKeepsTheLastTappedPicture() throws Exception {
        MainActivity main = AppDriver.launch(MainActivity.class);
        main.findViewById(R.id.btnOne).performClick();
        // Single mode, where the second tap replaces the first.
        pick(main, 0, 1);
        // Index 1 is the picture at grid position 1, the last one tapped.
        assertTrue(tip(), tip().contains(pictures.get(1)));
    }

    /** Taps the given grid items on the picker screen the main screen started, then "确定". */
    private void pick(Activity main, int... positions) throws Exception {
        // The picker was started for a result; its intent is used both to launch the picker and to
        // route the result back.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        MediaPickerActivity picker = AppDriver.launch(MediaPickerActivity.class, started.intent);
        RecyclerView list = picker.findViewById(R.id.mediaPickerList);
        // Wait until the grid has one child per inserted picture, so each tapped position has a
        // view holder.
        AppDriver.waitFor(() -> list.getChildCount() == pictures.size());
        for (int position : positions) {
            list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mediaImage).performClick();
        }
        picker.findViewById(R.id.mediaPickerDone).performClick();
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver results on its own, so the picker's result code and intent
        // are passed to the main screen here.
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppDriver.run(100);
    }

    private static String tip() {
        // AppDriver.dialog() gives the dialog to read; a null here fails with "no tip shown".
        Dialog dialog = AppDriver.dialog();
        assertNotNull("no tip shown", dialog);
        // All texts of the dialog's view tree are joined into one string, so callers can test for
        // a substring.
        return AppDriver.texts(dialog.getWindow().getDecorView()).toString();
    }
}
