/*
 * Date and time string helpers.
 */
package com.fenrero.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PubFun {

    /** yyyy-MM-dd HH:mm:ss */
    public static String getCurrentDateAndTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** 秒数转为 mm:ss，满一小时为 HH:mm:ss */
    public static String secToTime(int seconds) {
        // Zero and negative counts both show 00:00.
        if (seconds <= 0) {
            return "00:00";
        }
        // Example: 3725 s gives hour 1, minute 125 / 60 = 2, second 5, so 01:02:05; 125 s gives
        // 02:05.
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        return hour > 0 ? String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second)
                : String.format(Locale.CHINA, "%02d:%02d", minute, second);
    }
}
