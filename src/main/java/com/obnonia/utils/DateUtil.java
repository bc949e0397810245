package com.obnonia.utils;

public class DateUtil {

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** The time from start to end in whole minutes and seconds, as "2Mins5Secs". */
    public static String getDuration(long start, long end, String minuteWord, String secondWord) {
        long seconds = (end - start) / 1000;
        return (seconds / 60) + minuteWord + (seconds % 60) + secondWord;
    }
}
