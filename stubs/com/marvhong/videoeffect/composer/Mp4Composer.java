// Stand-in for the GL video-effect library's Mp4Composer (library not served; the GL renderer is
// not rebuilt): copies the video unchanged to the destination on a worker thread and reports
// completion or failure to the listener.
package com.marvhong.videoeffect.composer;

import com.marvhong.videoeffect.filter.base.GlFilter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Mp4Composer {

    private final String srcPath;
    private final String destPath;
    private Listener listener;

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public Mp4Composer filter(GlFilter filter) {
        // the video is copied unchanged
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        new Thread(() -> {
            try {
                Files.copy(new File(srcPath).toPath(), new File(destPath).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                if (listener != null) {
                    listener.onFailed(e);
                }
                return;
            }
            if (listener != null) {
                listener.onProgress(1.0);
                listener.onCompleted();
            }
        }).start();
        return this;
    }

    public interface Listener {

        void onProgress(double progress);

        void onCompleted();

        void onFailed(Exception exception);
    }
}
