/*
 * Formats a byte count for display.
 */
package com.ixvodex.media.file;

import java.util.Locale;

public class FileUtility {
    /** A size in bytes as B, KB, MB or GB, e.g. 3145728 gives "3.0 MB". */
    public static String convertFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        // Stops at GB: 2^40 bytes gives 1024.0 GB. Sizes below 1024, negative ones included, are
        // printed as plain bytes above.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot whatever the device locale.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
