package net.caldetra.mea.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date texts for the agenda views. */
public class DateUtil {

    /** The short month name of date, e.g. "Mar". */
    public static String getShortMonthByNumber(Date date) {
        return new SimpleDateFormat("MMM", Locale.getDefault()).format(date);
    }
}
