package com.tt.tr.tret.helper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns the server's timestamps into local display text. The server sends UTC times as
 * "2024-05-01T10:15:30Z" or "2024-05-01 10:15:30". Text that is neither is returned unchanged.
 */
public class DateTimeFormatUtils {

    private static final String[] SERVER_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd HH:mm:ss"
    };

    /** Date and time in the device's zone, e.g. "01 May 2024, 03:45 PM". */
    public String formatDateTimeLocal(String ts) {
        return format(ts, "dd MMM yyyy, hh:mm a");
    }

    /** The date used in messages to customers, e.g. "01 May 2024". */
    public String formatDateTimeLocalForMsg(String ts) {
        return format(ts, "dd MMM yyyy");
    }

    private String format(String ts, String outPattern) {
        Date date = parse(ts);
        if (date == null) {
            return ts;
        }
        SimpleDateFormat out = new SimpleDateFormat(outPattern, Locale.ENGLISH);
        out.setTimeZone(TimeZone.getDefault());
        return out.format(date);
    }

    private Date parse(String ts) {
        if (ts == null) {
            return null;
        }
        String text = ts.trim();
        for (String pattern : SERVER_PATTERNS) {
            SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.ENGLISH);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            in.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = in.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }
}
