/*
 * Formats millisecond durations as minutes and seconds, optionally after a prefix text.
 */
package com.obreto.conversion.diy.util;

import java.util.Locale;

public class TimeUtils {

    public static String formatElapsed(String content, long endTime, long startTime) {
        long durationMillis = endTime - startTime;
        String durationString = formatDuration(durationMillis);
        return content + durationString;
    }

    public static String formatDuration(long durationMillis) {
        long seconds = durationMillis / 1000;
        long minutes = seconds / 60;
        // Milliseconds are truncated and minutes are not capped: 3725400 ms gives 3725 s, which
        // formats as "62:05".
        long remainingSeconds = seconds % 60;
        String formattedTime = String.format(Locale.CHINA, "%02d:%02d", minutes, remainingSeconds);
        return formattedTime;
    }
}
