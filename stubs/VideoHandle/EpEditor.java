// Replacement of EpEditor (library not served): runs the command with Debian's ffmpeg program.
package VideoHandle;

import java.io.IOException;
import java.io.InputStream;

public class EpEditor {

    /**
     * Runs "ffmpeg " + cmd (split on spaces) on a worker thread and reports onSuccess or onFailure
     * there, as the library does.
     */
    public static void execCmd(final String cmd, long duration, final OnEditorListener onEditorListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    Process process = new ProcessBuilder(("ffmpeg " + cmd).split(" "))
                            .redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    InputStream out = process.getInputStream();
                    byte[] chunk = new byte[8192];
                    while (out.read(chunk) != -1) {
                        // ffmpeg's log is read only so the program never blocks on a full pipe
                    }
                    code = process.waitFor();
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                    code = -1;
                }
                if (code == 0) {
                    onEditorListener.onSuccess();
                } else {
                    onEditorListener.onFailure();
                }
            }
        }).start();
    }
}
