/*
 * Formats a date with the given SimpleDateFormat pattern in the default locale, building a new
 * formatter on each call.
 */
package com.pelnelix.ventures.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TMCalendar {

    public static String formatStringWithDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
