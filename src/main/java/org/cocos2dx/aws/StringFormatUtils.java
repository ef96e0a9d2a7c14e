/*
 * Formats a byte count as a readable size from KB to TB. It divides by 1024 until the value drops
 * below 512.
 */
package org.cocos2dx.aws;

/**
 * Formatting helpers for strings.
 */
public final class StringFormatUtils {

    private StringFormatUtils() { }

    public static String getBytesString(final long size, final boolean withDecimal) {
        final String[] units = {"KB", "MB", "GB", "TB"};
        double result = size;
        int i = 0;
        for (; i < units.length; i++) {
            result /= 1024.0;
            // For example, 1048576 bytes gives 1024 KB, then 1 MB, which returns "1.00 MB". Sizes
            // still at least 512 TB fall through to the infinity sign.
            if (result < 512) {
                return withDecimal ?
                        String.format("%.2f %s", result, units[i]) :
                        String.format("%d %s", Math.round(result), units[i]);
            }
        }
        return "\u221e";
    }

}
