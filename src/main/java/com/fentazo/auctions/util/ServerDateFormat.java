/*
 * Formats and parses timestamps as UTC, with milliseconds and a literal trailing Z. Locale.US
 * keeps the digits ASCII whatever the device locale.
 */
package com.fentazo.auctions.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ServerDateFormat {

    public String formatWithMilliseconds(Date date) {
        return create().format(date);
    }

    public Date parse(String text) throws ParseException {
        // SimpleDateFormat is lenient by default, so an out-of-range field such as hour 25 rolls
        // over instead of failing.
        return create().parse(text);
    }

    // SimpleDateFormat isn't thread-safe, so each call gets its own.
    private static SimpleDateFormat create() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
