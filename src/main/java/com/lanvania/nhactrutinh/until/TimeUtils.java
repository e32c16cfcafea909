package com.lanvania.nhactrutinh.until;

public class TimeUtils {
    public static int percentToPosition(int percent, int totalDuration) {
        // The duration is truncated to whole seconds first. For example, 50% of 185500 gives 185 *
        // 0.5 = 92.5, which becomes 92000.
        return (int) ((totalDuration / 1000) * (percent / 100.0)) * 1000;
    }

    public static int positionToPercent(long currentPosition, long totalDuration) {
        // A total under 1000 has no whole second to divide by, so it counts as 0%.
        if (totalDuration < 1000)
            return 0;
        double percent = (double) ((int) (currentPosition / 1000)) / (int) (totalDuration / 1000) * 100;
        return (int) percent;
    }

    public static String formatTime(long currentPosition) {
        int hours = (int) (currentPosition / 3600000);
        int minutes = (int) (currentPosition % 3600000) / 60000;
        int seconds = (int) (currentPosition % 3600000 % 60000 / 1000);
        // Minutes are padded only after an hour. For example, 3725000 gives "1:02:05" and 65000
        // gives "1:05".
        return (hours > 0 ? (hours + ":" + (minutes < 10 ? "0" : "")) : "") + minutes + ":" + (seconds < 10 ? ("0" + seconds) : ("" + seconds));
    }
}
