/*
 * Loads, rotates, combines, captures and saves Android bitmaps. The decoding paths read the EXIF
 * orientation of the source file through getExifRotation and pass the decoded bitmap to
 * rotateBitmap, so callers get an upright image or null. Saving goes through saveBitmap, which the
 * JPEG and PNG helpers call with a generated timestamped name and quality 100; it then registers
 * the written file with the gallery. File names come from FileUtils.generateDefaultFileName, so
 * this class shares that naming scheme.
 */
package com.obreto.conversion.diy.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;

import com.obreto.conversion.diy.App;

import androidx.exifinterface.media.ExifInterface;

import mediautil.ImageShareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BitmapUtils {
    private static final String TAG = "";

    /**
     * Returns null when there is no background, and the background itself (not a copy) when there
     * is no foreground; otherwise returns a new ARGB_8888 bitmap the size of the background with
     * the foreground drawn over it.
     */
    public static Bitmap mergeBitmaps(Bitmap background, Bitmap foreground) {
        if (background == null)
            return null;
        if (foreground == null)
            return background;
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        int fgWidth = foreground.getWidth();
        int fgHeight = foreground.getHeight();
        // 将前景图像进行缩放
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own so the foreground exactly covers the background and may
        // be stretched: a 200x200 foreground over a 1000x500 background gets factors 5 and 2.5.
        matrix.postScale((float) bgWidth / fgWidth, (float) bgHeight / fgHeight);
        foreground = Bitmap.createBitmap(foreground, 0, 0, foreground.getWidth(), foreground.getHeight(), matrix, true);
        // 创建一个新的Bitmap，将背景和缩放后的前景绘制到新的Bitmap上
        Bitmap resultBitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        // 将背景绘制到目标 Bitmap 上, 以(0, 0)为起始点
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(background, 0, 0, null);
        // Drawn second at the same origin, so the foreground's opaque pixels cover the background
        // and only its transparent pixels let the background show through.
        canvas.drawBitmap(foreground, 0, 0, null);
        canvas.save();
        canvas.restore();
        return resultBitmap;
    }

    /**
     * 加载并获取图片, 同时修正角度
     */
    public static Bitmap loadRotatedBitmap(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 只读取图片尺寸
            options.inJustDecodeBounds = true;
            // 初始读取图片
            Bitmap bitmap;
            // With inJustDecodeBounds set, this pass decodes no pixels and only fills the size
            // fields of options.
            BitmapFactory.decodeFile(path, options);
            // 缩小图片
            options.inSampleSize = 2;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            }
            int rotation = getExifRotation(path);
            return rotateBitmap(bitmap, rotation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加载完整尺寸的图片, 同时修正角度
     */
    public static Bitmap getBitmap(String path) {
        // Decodes at full size; if decoding fails, rotateBitmap receives null and returns null.
        return rotateBitmap(BitmapFactory.decodeFile(path), getExifRotation(path));
    }

    public static String generateJpgFileName() {
        // Builds IMG_, then the date-time and five-digit random part from FileUtils, then the
        // extension.
        String fileName = "IMG" + "_" + FileUtils.generateDefaultFileName() + ".jpg";
        return fileName;
    }

    public static String generatePngFileName() {
        String fileName = "IMG" + "_" + FileUtils.generateDefaultFileName() + ".png";
        return fileName;
    }

    public static String getCurrentTimeString() {
        // The pattern yields 18 characters: eight date digits, an underscore, then hours, minutes,
        // seconds and three millisecond digits.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.CHINESE);
        Date date = new Date();
        return inputFormat.format(date);
    }

    public static Bitmap captureView(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw an IllegalArgumentException.
        Bitmap captureBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(captureBitmap);
        // Draws the view and its children, in their current state, into the new bitmap.
        view.draw(canvas);
        return captureBitmap;
    }

    private static void log(String... strings) {
        StringBuilder result = new StringBuilder();
        if (strings != null && strings.length > 0) {
            for (String value : strings) {
                result.append(value);
            }
        }
        Log.d(TAG, result.toString());
    }

    /**
     * 获取图片的exif旋转角度
     *
     * @return 图片旋转角度
     */
    public static int getExifRotation(String path) {
        // Stays 0 when reading fails and for any orientation other than the three rotations,
        // including mirrored ones, so such files are not rotated.
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // EXIF orientation values: 6 = 90°, 3 = 180°, 8 = 270°
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /** 旋转图片 */
    private static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        //旋转矩阵
        matrix.postRotate(rotate);
        // For 90 or 270 the width and height swap, so a 2000x1500 bitmap becomes 1500x2000;
        // filtering smooths the resampled pixels.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return bitmap;
    }

    public static String saveBitmap(
            Context context, Bitmap bitmap, Bitmap.CompressFormat fileType, String dir, String filename, int quality) {
        String path;
        File file = new File(dir, filename);
        // Try-with-resources closes the stream on both paths, before the delete in the catch block
        // runs.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // For PNG, Android ignores the quality argument because the format is lossless.
            bitmap.compress(fileType, quality, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing or only part was written: the file is dropped and no path is given.
            file.delete();
            return null;
        }
        path = file.getAbsolutePath();

        // Only reached after a complete write, so the gallery is told only about finished files.
        ImageShareUtils.refreshGallery(context, path);

        log("saveBitmap(): ", path);
        return path;
    }

    public static String saveJpg(Context context, Bitmap bitmap) {
        // The target directory is the App's image path; the Context given here is used only for
        // the gallery refresh.
        return saveJpgToDir(context, bitmap, App.getContext().getImgPath());
    }

    public static String saveJpgToDir(Context context, Bitmap bitmap, String dir) {
        return saveBitmap(context, bitmap, Bitmap.CompressFormat.JPEG, dir, generateJpgFileName(), 100);
    }

    public static String savePng(Context context, Bitmap bitmap) {
        return savePngToDir(context, bitmap, App.getContext().getImgPath());
    }

    public static String savePngToDir(Context context, Bitmap bitmap, String dir) {
        return saveBitmap(context, bitmap, Bitmap.CompressFormat.PNG, dir, generatePngFileName(), 100);
    }
}
