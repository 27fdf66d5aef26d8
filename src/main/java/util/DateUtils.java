package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the order filter: "yyyy-MM-dd" days and "yyyy-MM-dd HH:mm" times, counted in days from
 * today.
 */
public class DateUtils {

    private static Date dayFromToday(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        // Month and year roll over, so -1 on the first day of a month gives the last day of the
        // previous month.
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return calendar.getTime();
    }

    /** The day dayOffset days from today (0 = today, -1 = yesterday) as "yyyy-MM-dd". */
    public static String getDateString(int dayOffset) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(dayFromToday(dayOffset));
    }

    /** The current time moved by dayOffset days, as "yyyy-MM-dd HH:mm". */
    public static String getDateTimeString(int dayOffset) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(dayFromToday(dayOffset));
    }

    /**
     * A "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" text as a Date; an empty or unreadable text gives the
     * current time, so a picker opened without a value starts at now.
     */
    public static Date parseDate(String text) {
        if (text != null) {
            // The longer pattern comes first. "yyyy-MM-dd" would also accept a text with a time
            // and drop the time.
            for (String pattern : new String[]{"yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
                try {
                    // Parsing is lenient by default, so an out-of-range field such as month 13
                    // rolls over into the next year instead of failing.
                    return new SimpleDateFormat(pattern, Locale.CHINA).parse(text.trim());
                } catch (ParseException e) {
                    // try the next pattern
                }
            }
        }
        return new Date();
    }
}
