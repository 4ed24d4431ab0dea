package com.tt.tr.tret.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns the server's timestamps into local display text. The server sends UTC times as
 * "2024-05-01T10:15:30Z"; other text is returned unchanged.
 */
public class DateTimeFormatUtils {

    /** Date and time in the device's zone, e.g. "01 May 2024, 03:45 PM". */
    public String formatDateTimeLocal(String ts) {
        return format(ts, "dd MMM yyyy, hh:mm a");
    }

    /** The date used in messages to customers, e.g. "01 May 2024". */
    public String formatDateTimeLocalForMsg(String ts) {
        return format(ts, "dd MMM yyyy");
    }

    private String format(String ts, String outPattern) {
        if (ts == null) {
            return null;
        }
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new SimpleDateFormat(outPattern, Locale.ENGLISH).format(in.parse(ts));
        } catch (ParseException e) {
            return ts;
        }
    }
}
