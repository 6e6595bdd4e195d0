package com.cyrelin.business.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Calendar fields of a time in milliseconds, in the phone's time zone.
 */
public class TimestampUtil {

    /** 1 to 12. */
    public static int getMonth(long ms) {
        return calendar(ms).get(Calendar.MONTH) + 1;
    }

    public static int getDay(long ms) {
        return calendar(ms).get(Calendar.DAY_OF_MONTH);
    }

    /** 0 to 23. */
    public static int getHour(long ms) {
        return calendar(ms).get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(long ms) {
        return calendar(ms).get(Calendar.MINUTE);
    }

    /**
     * Format 3 is the date alone ("2017-03-05"); any other format gives date and time.
     */
    public static String getTimestampString(Timestamp ts, int format) {
        String pattern = format == 3 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(ts);
    }

    public static boolean isTheSameDate(Timestamp t1, Timestamp t2) {
        Calendar c1 = calendar(t1.getTime());
        Calendar c2 = calendar(t2.getTime());
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    private static Calendar calendar(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return c;
    }
}
