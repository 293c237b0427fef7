package com.obreto.conversion.diy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.obreto.conversion.diy.AppDriver;
import com.obreto.conversion.diy.ResourceIds;
import com.obreto.conversion.diy.ad.AdConfig;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import format.conversion.diy.R;

/**
 * Test media for the conversion jobs: small files made with Debian's ffmpeg, and a MediaStore
 * (Robolectric has none) that keeps the rows a test inserts through the ContentResolver, as a
 * camera or music app would, and answers the picker's queries with them; and the steps the media
 * tests share (open a main-screen tile, pick, go on, wait for the toast).
 */
final class MediaFixtures {

    static File dir;

    /**
     * Registers an empty MediaStore for this test, grants the storage permissions and sets the
     * ad-free configuration the config server can send, so the jobs go on without an ad.
     */
    static void setUp() throws Exception {
        Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
        Store.rows.clear();
        dir = java.nio.file.Files.createTempDirectory("media").toFile();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AdConfig.isVip = true;
    }

    /** Taps a tile of the main screen and opens the screen it starts, with its list loaded. */
    static Activity openTile(int position) throws Exception {
        NewMainActivity main = AppDriver.launch(NewMainActivity.class);
        clickItem(main.findViewById(ResourceIds.recyclerMainId), position);
        Activity screen = AppDriver.launch(AppDriver.nextStarted());
        AppDriver.run(300);
        return screen;
    }

    /** Ticks the picker's item at the position. */
    static void pick(Activity picker, int position) {
        RecyclerView list = picker.findViewById(ResourceIds.recyclerListFileId);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_select_mark).performClick();
    }

    /** Taps the picker's "next" button and opens the screen it starts. */
    static <T extends Activity> T next(Activity picker, Class<T> expected) throws Exception {
        picker.findViewById(R.id.top_bar_right_image).performClick();
        Intent intent = AppDriver.nextStarted();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        assertTrue(picker.isFinishing());
        return expected.cast(AppDriver.launch(intent));
    }

    static void clickItem(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForToast(String text) throws Exception {
        AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The one file with the given ending in the folder. */
    static File only(String folder, String ending) {
        List<File> found = files(folder).stream()
                .filter(f -> f.getName().endsWith(ending)).collect(Collectors.toList());
        assertEquals(found.toString(), 1, found.size());
        return found.get(0);
    }

    /** Makes a file with ffmpeg from the given input arguments and returns its path. */
    static String make(String name, String... input) throws Exception {
        String path = new File(dir, name).getPath();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(input));
        cmd.add(path);
        assertEquals(0, run(cmd).exitCode);
        return path;
    }

    static String video(String name) throws Exception {
        return make(name, "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-f", "lavfi",
                "-i", "sine=frequency=440", "-t", "1", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-shortest");
    }

    static String tone(String name) throws Exception {
        return make(name, "-f", "lavfi", "-i", "sine=frequency=440:duration=1");
    }

    static String picture(String name) throws Exception {
        return make(name, "-f", "lavfi", "-i", "testsrc=size=64x48", "-frames:v", "1");
    }

    /** Adds a MediaStore row for the file, as the device's media scanner would. */
    static void insert(Uri table, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        values.put(MediaStore.MediaColumns.DURATION, 1000L);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        AppDriver.app().getContentResolver().insert(table, values);
    }

    /** ffprobe's answer for one entry of the file, e.g. "format=format_name" or "stream=codec_name". */
    static String probe(File file, String entry) throws Exception {
        Result result = run(Arrays.asList("ffprobe", "-v", "error", "-show_entries", entry,
                "-of", "default=noprint_wrappers=1:nokey=1", file.getPath()));
        return result.output.trim();
    }

    /** The files in the folder (none when it does not exist). */
    static List<File> files(String folder) {
        File[] list = new File(folder).listFiles();
        return list == null ? new ArrayList<>() : Arrays.asList(list);
    }

    static final class Result {
        int exitCode;
        String output;
    }

    static Result run(List<String> cmd) throws Exception {
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        process.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(out);
        }
        Result result = new Result();
        result.exitCode = process.waitFor();
        result.output = out.toString(StandardCharsets.UTF_8);
        return result;
    }

    /** The MediaStore of the tests: rows kept per table URI, newest last. */
    public static class Store extends ContentProvider {
        static final Map<String, List<ContentValues>> rows = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            List<ContentValues> table = rows.getOrDefault(uri.toString(), new ArrayList<>());
            for (int i = table.size() - 1; i >= 0; i--) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = table.get(i).get(projection[c]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> table = rows.computeIfAbsent(uri.toString(), k -> new ArrayList<>());
            table.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(table.size()));
        }

        @Override
        public String getType(Uri uri) {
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
