/*
 * Offers one static test for null or zero-length strings; a string of only spaces counts as
 * non-empty.
 */
package com.pelnelix.ventures.plugins.imagepicker.compresshelper;

public class StringUtil {
    /**
     * True for null or "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
