// Replacement of RxFFmpeg's RxFFmpegProgress (library not served): one state report of a running
// ffmpeg command.
package io.microshow.rxffmpeg;

public class RxFFmpegProgress {

    public static final int STATE_FINISH = 0;
    public static final int STATE_PROGRESS = 1;

    public int state;
    /** percent, 0..100 */
    public int progress;
    /** microseconds of output written */
    public long progressTime;

    public RxFFmpegProgress(int state, int progress, long progressTime) {
        this.state = state;
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
