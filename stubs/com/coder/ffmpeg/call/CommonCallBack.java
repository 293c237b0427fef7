// Replacement of the FFmpegCommand library's CommonCallBack (library not served): callers
// override the events they need; every event is a no-op here.
package com.coder.ffmpeg.call;

public class CommonCallBack {

    public void onComplete() {
    }

    public void onError(int errorCode, String errorMsg) {
    }
}
