// Replacement of the FFmpegCommand library (library not served): runs Debian's ffmpeg/ffprobe
// programs instead of the bundled native ffmpeg.
package com.coder.ffmpeg.jni;

import com.coder.ffmpeg.call.CommonCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FFmpegCommand {

    /**
     * Reads one property of the first video stream with ffprobe: 1 width, 2 height, 4 frame rate
     * (rounded). Null when the file cannot be read or for any other type.
     */
    public static Integer getMediaInfo(String path, int type) {
        String entry;
        switch (type) {
            case 1:
                entry = "width";
                break;
            case 2:
                entry = "height";
                break;
            case 4:
                entry = "avg_frame_rate";
                break;
            default:
                return null;
        }
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "stream=" + entry, "-of", "default=noprint_wrappers=1:nokey=1", path)
                    .redirectErrorStream(true).start();
            process.getOutputStream().close();
            String out = readAll(process.getInputStream()).trim();
            if (process.waitFor() != 0 || out.isEmpty()) {
                return null;
            }
            String[] parts = out.split("/");
            if (parts.length == 2) {
                double den = Double.parseDouble(parts[1]);
                return den == 0 ? null : (int) Math.round(Double.parseDouble(parts[0]) / den);
            }
            return Integer.parseInt(out);
        } catch (IOException | InterruptedException | NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the command (cmd[0] is "ffmpeg") and blocks until it ends; reports onComplete or
     * onError(exit code, ffmpeg's output). Returns the exit code.
     */
    public static Integer runCmd(String[] cmd, CommonCallBack callBack) {
        int code;
        String out;
        try {
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            process.getOutputStream().close();
            out = readAll(process.getInputStream());
            code = process.waitFor();
        } catch (IOException | InterruptedException e) {
            code = -1;
            out = e.toString();
        }
        if (callBack != null) {
            if (code == 0) {
                callBack.onComplete();
            } else {
                callBack.onError(code, out);
            }
        }
        return code;
    }

    static String readAll(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
