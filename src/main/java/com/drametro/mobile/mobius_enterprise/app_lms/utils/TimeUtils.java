package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times are epoch seconds, as the server and the Sugar tables store them.
 */
public class TimeUtils {

    public static long getTime() {
        // Integer division drops the milliseconds: 1999 ms gives 1 s.
        return System.currentTimeMillis() / 1000;
    }

    /** A paper's duration is given in minutes. */
    public static long convertDurationToSeconds(int duration) {
        // The long factor keeps the product from overflowing int: 90 minutes give 5400 s.
        return duration * 60L;
    }

    public static String getDate(long epochSeconds) {
        // The month name and time zone follow the device's defaults.
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(epochSeconds * 1000));
    }
}
