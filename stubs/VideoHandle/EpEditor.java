// Replacement of EpEditor (library not served): runs the command with Debian's ffmpeg program.
package VideoHandle;

import com.coder.ffmpeg.jni.FFmpegCommand;

public class EpEditor {

    /**
     * Runs "ffmpeg " + cmd (split on spaces) on a worker thread and reports onSuccess or onFailure
     * there, as the library does.
     */
    public static void execCmd(final String cmd, long duration, final OnEditorListener onEditorListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (FFmpegCommand.runCmd(("ffmpeg " + cmd).split(" "), null) == 0) {
                    onEditorListener.onSuccess();
                } else {
                    onEditorListener.onFailure();
                }
            }
        }).start();
    }
}
