/*
 * Application subclass that stores itself in a static field during onCreate, so other code can
 * reach it through getContext, and that builds storage paths. Audio, picture and video paths
 * append the app_name string to the shared music, pictures or movies folder. The temp path sits
 * under the cache folder. Each of these four calls FileUtils.createFolder and logs the path
 * together with its result. onCreate also sets up permission checking, HTTP, the LitePal database
 * and Umeng pre-initialisation.
 */
package com.obreto.conversion.diy;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.obreto.conversion.diy.util.FileUtils;
import com.obreto.conversion.diy.util.HttpInitializer;
import com.hjq.permissions.XXPermissions;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;

import org.litepal.LitePal;
import org.litepal.R;

@SuppressLint("SdCardPath")
public class App extends Application {

    private static final String tag = App.class.getSimpleName();

    private static App instance;

    /**
     * Joins all parts with no separator into one debug line, so null or empty arguments log an
     * empty string.
     */
    private void log(String... msgs) {
        StringBuilder builder = new StringBuilder();
        if (msgs != null && msgs.length > 0) {
            for (String msg : msgs) {
                builder.append(msg);
            }
        }
        Log.d(tag, builder.toString());
    }

    /**
     * Returns null until onCreate has assigned the instance.
     */
    public static App getContext() {
        return instance;
    }

    public String getAudioPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/" + getText(R.string.app_name);
        log("getAudioPath(): ", path, FileUtils.createFolder(path));
        return path;
    }

    /**
     * Uses the external cache folder when one is returned and exists, and falls back to the
     * internal cache otherwise.
     */
    public String getCachePath() {
        File cacheDir = getExternalCacheDir();
        if (cacheDir != null && cacheDir.exists()) {
            return cacheDir.getAbsolutePath();
        } else {
            return this.getCacheDir().getAbsolutePath();
        }
    }

    /**
     * For example, a cache folder of /x/cache gives /x/cache/temp.
     */
    public String getCacheTempPath() {
        String path = getCachePath() + "/temp";
        log("getCacheTempPath(): ", path, FileUtils.createFolder(path));
        return path;
    }

    public String getImgPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getText(R.string.app_name);
        log("getImgPath(): ", path, FileUtils.createFolder(path));
        return path;
    }

    public String getVideoPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/" + getText(R.string.app_name);
        log("getVideoPath(): ", path, FileUtils.createFolder(path));
        return path;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the initialisers below run, so getContext already returns this instance
        // during their calls.
        instance = this;
        XXPermissions.setCheckMode(true);
        HttpInitializer.initHttp(this);
        LitePal.initialize(this);
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", getString(format.conversion.diy.R.string.channel));
    }
}
