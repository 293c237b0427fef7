// A replacement of RxHttp's RxHttpPlugins (the library is not served): the global cache settings
// and a small file cache of successful replies, keyed by method, URL and parameters.
package rxhttp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import okio.ByteString;
import rxhttp.wrapper.cahce.CacheMode;

public final class RxHttpPlugins {
    private static File cacheDir;
    private static long maxSize;
    private static List<String> excludeCacheKeys = Arrays.asList();

    private RxHttpPlugins() {
    }

    /** A directory turns on REQUEST_NETWORK_FAILED_READ_CACHE, the only mode the app uses. */
    public static void setCache(File directory, long maxSize, CacheMode cacheMode) {
        RxHttpPlugins.cacheDir = directory;
        RxHttpPlugins.maxSize = maxSize;
    }

    public static void setExcludeCacheKeys(String... keys) {
        excludeCacheKeys = Arrays.asList(keys);
    }

    public static boolean isExcludedCacheKey(String key) {
        return excludeCacheKeys.contains(key);
    }

    /** The stored reply for this key, or null (also when no cache is in use). */
    public static String readCache(String key) {
        if (cacheDir == null) return null;
        File file = new File(cacheDir, ByteString.encodeUtf8(key).md5().hex());
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Stores a reply; the oldest entries go once the folder holds more than maxSize bytes. */
    public static void writeCache(String key, String body) {
        if (cacheDir == null) return;
        try {
            cacheDir.mkdirs();
            Files.write(new File(cacheDir, ByteString.encodeUtf8(key).md5().hex()).toPath(),
                    body.getBytes(StandardCharsets.UTF_8));
            File[] files = cacheDir.listFiles();
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            long total = 0;
            for (File f : files) total += f.length();
            for (int i = 0; total > maxSize && i < files.length; i++) {
                total -= files[i].length();
                files[i].delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
