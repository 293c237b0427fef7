/*
 * File and folder helpers: creating and recursively deleting directories, measuring files and
 * reading them into memory, and building time-stamped file names. Failures are mostly reported
 * through return values rather than thrown: null from readFileBytes, 0 from getFileSize and false
 * from the delete methods. generateFileName supplies the names BitmapUtils uses for saved images.
 */
package com.obreto.conversion.diy.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class FileUtils {
    private static final String TAG = "";

    /**
     * 创建文件夹
     *
     * @param path path
     * @return 创建结果
     */
    public static String createFolder(final String path) {
        // Returns a human-readable status string rather than a boolean, so callers can tell the
        // outcome only by comparing the text.
        String message;
        File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                message = "创建文件夹失败";
            } else {
                message = "创建文件夹成功";
            }
        } else {
            if (file.isFile()) {
                if (!file.mkdirs()) {
                    message = "创建文件夹失败";
                } else {
                    message = "创建文件夹成功";
                }
            } else {
                message = "文件夹已存在，无需创建";
            }
        }
        return message;
    }

    public static boolean deleteFile(final String path) {
        // An empty or null path and a path that does not exist both count as success, so true
        // means nothing is left at that path, not that something was removed.
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    public static boolean deleteFolder(String path) {
        // The path must not be null, because endsWith would throw.
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        boolean isDeleteSuccess = true;
        File file = new File(path);
        // A missing path or a regular file returns false without deleting anything.
        if (!file.exists() || !file.isDirectory()) {
            log("deleteFolder(): ", "", path, "");
            return false;
        }
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            // Works depth-first, emptying and removing each subdirectory before its parent. The
            // first failed deletion stops the loop, which leaves the remaining entries in place
            // and makes the method return false.
            for (File child : files) {
                if (child.isFile()) {
                    isDeleteSuccess = deleteFile(child.getAbsolutePath());
                    if (!isDeleteSuccess) {
                        break;
                    }
                } else {
                    if (child.isDirectory()) {
                        isDeleteSuccess = deleteFolder(child.getAbsolutePath());
                        if (!isDeleteSuccess) {
                            break;
                        }
                    }
                }
            }
        }

        if (!isDeleteSuccess) {
            return false;
        }
        // Only reached when every child was removed, since a directory that still has contents
        // cannot be deleted.
        return file.delete();
    }

    /** 获取文件大小 */
    public static long getFileSize(File file) {
        long size = 0;
        try {
            if (file.exists()) {
                try (FileInputStream fileInputStream = new FileInputStream(file)) {
                    size = fileInputStream.available();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String generateDefaultFileName() {
        return generateFileName("");
    }
    /**
     * 生成文件名称
     *
     * @param pattern pattern
     * @return 文件名称
     */
    public static String generateFileName(String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            pattern = "yyyyMMdd_HHmmss";
        }
        // A custom pattern goes straight to SimpleDateFormat, which throws
        // IllegalArgumentException if the pattern is invalid.
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.CHINA);
        String time = df.format(Calendar.getInstance().getTime());
        double randomNumber = new Random().nextDouble();
        int randomInt;
        int min = 10000;
        int max = 100000;
        // nextDouble lies in [0, 1), so the result spans 10000 to 99999 and always has five
        // digits: 0.5 gives 10000 + 45000 = 55000.
        randomInt = min + (int) (randomNumber * (max - min));
        String fileName = time + "_" + randomInt;
        return fileName;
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

    // 从给定的文件中读取并返回一个字节数组
    public static byte[] readFileBytes(String filePath) {
        try {
            File file = new File(filePath);
            // 以文件长度为初始容量创建一个字节输出流
            ByteArrayOutputStream baos = new ByteArrayOutputStream((int) file.length());
            // 创建一个缓冲字节输入流（里面参数是new的File的输入流）
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
                //创建一个byte数组
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while (-1 != (len = bis.read(buf, 0, buf.length))) {
                    baos.write(buf, 0, len);
                }
                return baos.toByteArray();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
