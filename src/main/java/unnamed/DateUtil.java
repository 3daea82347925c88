/*
 * Converts millisecond timestamps into calendar fields and short text for display, using Calendar
 * in the default time zone. formatDate, yearMonth and year all reuse the static date field,
 * creating it on first use, so after any of them it holds the last timestamp converted. endOfDay
 * builds its own Date instead.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class DateUtil {

    /**
     * Shared scratch Date, also set directly by CloseMonthForm before it reads the month.
     */
    public static Date date = null;

    /**
     * Expects zero-based Calendar month constants; anything else falls back to a label with the
     * number, e.g. 12 gives "Месяц: 12".
     */
    public static String monthAbbrev(int month) {
        switch (month) {
            case Calendar.JANUARY:
                return "Янв";
            case Calendar.FEBRUARY:
                return "Фев";
            case Calendar.MARCH:
                return "Мрт";
            case Calendar.APRIL:
                return "Апр";
            case Calendar.MAY:
                return "Май";
            case Calendar.JUNE:
                return "Июн";
            case Calendar.JULY:
                return "Июл";
            case Calendar.AUGUST:
                return "Авг";
            case Calendar.SEPTEMBER:
                return "Сен";
            case Calendar.OCTOBER:
                return "Окт";
            case Calendar.NOVEMBER:
                return "Ноя";
            case Calendar.DECEMBER:
                return "Дек";
            default:
                return "Месяц: " + month;
        }

    }

    // Returns date like "YY.MM.DD"
    public static String formatDate(final long longDate) {
        if (date == null) {
            date = new Date();
        }
        date.setTime(longDate);
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The year minus 2000 is padded to two digits, so year 2000+7 shows as 07.
        return (padZero(cal.get(Calendar.YEAR) - 2000) +
                 "." +
                padZero(cal.get(Calendar.MONTH) + 1) +
                "." +
                padZero(cal.get(Calendar.DATE)));
    }

    /**
     * Pads only one-character strings, so 7 gives "07", while -5 and 123 are returned unchanged.
     */
    private static String padZero(int year_month) {
        String str = Integer.toString(year_month);
        if (str.length() == 1) {
            return "0" + str;
        }
        return str;
    }

    // Returns year and month like YYYYMM
    public static int yearMonth(final long longDate) {
        if (date == null) {
            date = new Date();
        }
        date.setTime(longDate);
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Multiplying the year by 100 leaves the two low digits for the month, so March of year Y
        // gives Y*100 + 3.
        return cal.get(Calendar.YEAR) * 100 + (cal.get(Calendar.MONTH) + 1);
    }

    public static int year(final long longDate) {
        if (date == null) {
            date = new Date();
        }
        date.setTime(longDate);
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }

    // Returns end of day time
    public static long endOfDay(final long longDate) {
        // Keeps the day of the given timestamp and moves the time to its last millisecond,
        // 23:59:59.999.
        final Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(longDate));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTime().getTime();
    }
}
