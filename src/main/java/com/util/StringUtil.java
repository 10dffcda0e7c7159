package com.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    /**
     * Milliseconds as a clock: "mm:ss" under an hour, "hh:mm:ss" from an hour on or always when
     * showHour is set, e.g. 65000 gives "01:05" or "00:01:05".
     */
    public static String getTimeFormat(long millis, boolean showHour) {
        // Sub-second remainders are dropped, so 1999 ms shows as "00:01".
        long total = millis / 1000;
        long hour = total / 3600;
        // Hours are not wrapped at 24, so 90000000 ms gives "25:00:00".
        long minute = total % 3600 / 60;
        long second = total % 60;
        if (showHour || hour > 0) {
            // Locale.US keeps ASCII digits whatever the device locale is.
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }

    /**
     * A seek offset in milliseconds with its sign, e.g. -5000 gives "-00:05".
     */
    public static String getTimeFormat_scrolled(long offset) {
        // Zero counts as positive, so 0 gives "+00:00".
        return (offset < 0 ? "-" : "+") + getTimeFormat(Math.abs(offset), false);
    }

    /**
     * The part after the last "/", e.g. "/sdcard/a/b.mp4" gives "b.mp4".
     */
    public static String getFileNameFromUrl(String url) {
        // A string without "/" is returned whole, because lastIndexOf gives -1.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Day precision, e.g. "2016-05-20".
     */
    public static String getDateFormat(Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes.
     */
    public static String getMD5Str(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns each byte into 0 to 255, so every byte gives exactly two digits,
                // 32 characters in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java requires every platform to support MD5 and UTF-8, so these exceptions are not
            // expected.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
