package com.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.bean.SDcardInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class StorageUtil {

    public static boolean isExternalStorageAvailable() {
        // Only a read-write mount counts. A read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free bytes on the volume holding path, 0 when it cannot be read.
     */
    public static long getFileAvailable(String path) {
        try {
            // StatFs throws for a path it cannot stat, and that case is reported as 0.
            return new StatFs(path).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Total bytes of the volume holding path, 0 when it cannot be read.
     */
    public static long getFileSize(String path) {
        try {
            return new StatFs(path).getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * e.g. 1536 gives "1.50KB", 5242880 gives "5.00MB".
     */
    public static String getSizeString(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Each unit starts at 1024 of the unit below it. For example, 1048575 bytes still gives
        // "1024.00KB" after rounding.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        // Negative sizes take the first branch, so -5 gives "-5B".
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * The primary storage when mounted, then every further mounted volume of the app's external
     * files dirs; for those (Android 4.4+) only the app's own dir is writable, so that dir is the
     * path and android4_4 is set.
     */
    public static ArrayList<SDcardInfo> listAllSDcard(Context context) {
        ArrayList<SDcardInfo> list = new ArrayList<SDcardInfo>();
        if (isExternalStorageAvailable()) {
            list.add(getSDcardInfo(Environment.getExternalStorageDirectory().getAbsolutePath(), false));
        }
        // Index 0 is the primary storage, already added above, so the loop starts at 1. Entries
        // are null for volumes that are not available.
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
                list.add(getSDcardInfo(dirs[i].getAbsolutePath(), true));
            }
        }
        return list;
    }

    private static SDcardInfo getSDcardInfo(String path, boolean android4_4) {
        SDcardInfo info = new SDcardInfo();
        info.path = path;
        info.android4_4 = android4_4;
        // Both values are 0 when the path cannot be read, so 0 can mean either unreadable or
        // empty.
        info.size = getFileSize(path);
        info.available = getFileAvailable(path);
        return info;
    }
}
