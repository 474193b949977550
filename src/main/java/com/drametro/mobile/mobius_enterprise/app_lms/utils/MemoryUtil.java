package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space of the data partition in KB, the unit of a course's size.
 */
public class MemoryUtil {

    public static double availableMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Dividing by 1024.0 keeps the fraction: 1536 bytes give 1.5 KB.
        return stat.getAvailableBytes() / 1024.0;
    }
}
