package net.caldetra.mea.constants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Date and time formats: the backend's form ("yyyy-MM-dd HH:mm:ss") and the forms shown. */
public final class Format {

    public enum eDateTimeFormats {
        date("dd.MM.yyyy"),
        time("HH:mm"),
        dateTime("dd.MM.yyyy HH:mm");

        final String pattern;

        eDateTimeFormats(String pattern) {
            this.pattern = pattern;
        }
    }

    /** The form in which the backend sends dates and times. */
    public static final DateFormat ORIGIN_DATE_FORMAT = createSimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Format() {
    }

    public static SimpleDateFormat createSimpleDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    public static Calendar createCalendarInstance() {
        return Calendar.getInstance();
    }

    /**
     * A backend date or time ("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" or, as an event's start and end,
     * "HH:mm:ss") in the form shown; unparsable text stays as it is.
     */
    public static String convert(String value, eDateTimeFormats format) {
        if (value == null) return "";
        for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "HH:mm:ss"}) {
            try {
                return createSimpleDateFormat(format.pattern).format(createSimpleDateFormat(pattern).parse(value));
            } catch (ParseException e) {
                // the next form
            }
        }
        return value;
    }
}
