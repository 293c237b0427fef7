// Replacement of RxFFmpeg's RxFFmpegInvoke (library not served): runs the argv with Debian's
// ffmpeg program (argv[0] = "ffmpeg") on a worker thread and reports progress, finish and errors
// on the main thread; cancelling the subscription stops ffmpeg and reports nothing.
package io.microshow.rxffmpeg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Starts the argv as a separate process, so an ffmpeg executable must be found on the device's
 * PATH; if it is not, builder.start() throws and the Flowable ends in onError. RxFFmpeg instead
 * runs FFmpeg inside the app through its bundled native library. Percent is the time= value over
 * the first Duration found, e.g. 30 s of 60 s gives 50.
 */
public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        return Flowable.<RxFFmpegProgress>create(emitter -> {
            ProcessBuilder builder = new ProcessBuilder(Arrays.asList(command));
            builder.redirectErrorStream(true);
            builder.redirectInput(ProcessBuilder.Redirect.from(new java.io.File("/dev/null")));
            Process process = builder.start();
            emitter.setCancellable(process::destroy);
            long durationUs = 0;
            String last = "";
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // ffmpeg ends its status lines with '\r'; the last one is what readLine sees.
                    for (String part : line.split("\r")) {
                        if (part.trim().isEmpty()) {
                            continue;
                        }
                        last = part.trim();
                        Matcher d = DURATION.matcher(part);
                        if (durationUs == 0 && d.find()) {
                            durationUs = toMicros(d);
                        }
                        Matcher t = TIME.matcher(part);
                        if (t.find()) {
                            long timeUs = toMicros(t);
                            int percent = durationUs > 0 ? (int) Math.min(100, timeUs * 100 / durationUs) : 0;
                            emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_PROGRESS, percent, timeUs));
                        }
                    }
                }
            }
            int code = process.waitFor();
            if (emitter.isCancelled()) {
                return;
            }
            if (code == 0) {
                emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_FINISH, 100, 0));
                emitter.onComplete();
            } else {
                emitter.onError(new RuntimeException(last));
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static long toMicros(Matcher m) {
        double seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Double.parseDouble(m.group(3));
        return (long) (seconds * 1_000_000);
    }
}
