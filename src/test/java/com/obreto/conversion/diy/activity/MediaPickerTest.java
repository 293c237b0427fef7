package com.obreto.conversion.diy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.doris.media.picker.ui.MediaPickerActivity;
import com.obreto.conversion.diy.AppDriver;
import com.obreto.conversion.diy.ad.TTAdHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import format.conversion.diy.R;

/** Job 20: the media picker screen, over a device media store holding two pictures. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {

    static final List<String> pictures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        pictures.clear();
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = new File(AppDriver.app().getCacheDir(), name);
            Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            pictures.add(file.getPath());
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // the ad SDK stand-in is started as the launcher screen starts it
        TTAdHelper.initSdk(new TTAdSdk.InitCallback() {
            @Override public void success() { }
            @Override public void fail(int code, String msg) { }
        });
    }

    @Test
    public void pickingTwoPicturesShowsTheCount() throws Exception {
        MainActivity main = AppDriver.launch(MainActivity.class);
        main.findViewById(R.id.btnMultiple).performClick();
        pick(main, 0, 1);
        assertTrue(tip(), tip().contains("选择了2张图片"));
    }

    @Test
    public void aSinglePickKeepsTheLastTappedPicture() throws Exception {
        MainActivity main = AppDriver.launch(MainActivity.class);
        main.findViewById(R.id.btnOne).performClick();
        pick(main, 0, 1);
        assertTrue(tip(), tip().contains(pictures.get(1)));
    }

    /** Taps the given grid items on the picker screen the main screen started, then "确定". */
    private static void pick(Activity main, int... positions) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, started.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.mediaPickerList);
        for (int i = 0; i < 200 && list.getChildCount() < pictures.size(); i++) {
            AppDriver.run(50);
        }
        for (int position : positions) {
            list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.mediaImage).performClick();
        }
        picker.findViewById(R.id.mediaPickerDone).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppDriver.run(100);
    }

    private static String tip() {
        Dialog dialog = AppDriver.dialog();
        assertNotNull("no tip shown", dialog);
        return AppDriver.texts(dialog.getWindow().getDecorView()).toString();
    }

    /** The device's media store: the pictures of the test, newest first. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (String path : pictures) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        switch (projection[i]) {
                            case MediaStore.MediaColumns.DATA: row[i] = path; break;
                            case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = new File(path).getName(); break;
                            case MediaStore.MediaColumns.SIZE: row[i] = new File(path).length(); break;
                            default: row[i] = 0;
                        }
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
