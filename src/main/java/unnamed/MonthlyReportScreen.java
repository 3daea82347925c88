package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import draletro.DraleTro;

/**
 * Lists expense totals per year and per month, newest year first. Each year is a year row followed
 * by 12 month rows.
 */
public final class MonthlyReportScreen extends List implements CommandListener {
    private static Command backCommand = new Command("Назад", Command.BACK, 5);
    private CategoryTotalsList transactionScreen = null;
    private int maxKey = 0;

    public MonthlyReportScreen() {
        super("Отчет", List.IMPLICIT);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Totals are keyed by the string of year*100+month, and the year total uses month 00.
     */
    public final void loadReport() {
        deleteAll();
        DraleTro.display.setCurrent(this);
        int minKey = 0;
        maxKey = 0;
        RecordTable transactions = DraleTro.expenseTransactions;
        Hashtable totals = new Hashtable();

        try {
            if (transactions.moveToFirst()) {
                // Column 4 is the transaction time, which DateUtil.yearMonth turns into the key.
                minKey = DateUtil.yearMonth(transactions.getLong(4));
                maxKey = minKey;
                do {
                    int key;
                    if ((key = DateUtil.yearMonth(transactions.getLong(4))) < minKey) {
                        minKey = key;
                    }

                    if (key > maxKey) {
                        maxKey = key;
                    }

                    Double d;
                    if ((d = (Double) totals.get(Integer.toString(key))) == null) {
                        // The entry is created even for rows flagged in column 7. A month with
                        // only flagged rows therefore shows a zero amount instead of a bare name.
                        totals.put(Integer.toString(key), d = new Double(0.0));
                    }

                    if (!transactions.getBoolean(7)) {
                        Double d1 = new Double(d.doubleValue() + transactions.getDouble(5));
                        totals.put(Integer.toString(key), d1);
                    }

                    // Dropping the two month digits gives the year key, e.g. 123405 becomes
                    // 123400.
                    int i = key / 100 * 100;
                    Double d1;
                    if ((d1 = (Double) totals.get(Integer.toString(i))) == null) {
                        totals.put(Integer.toString(i), d1 = new Double(0.0));
                    }

                    if (!transactions.getBoolean(7)) {
                        Double d2 = new Double(d1.doubleValue() + transactions.getDouble(5));
                        totals.put(Integer.toString(i), d2);
                    }
                } while (transactions.moveNext());
            }

            // Every year between the oldest and newest is listed with all 12 months, even without
            // data, so each year block stays 13 rows. With no transactions min and max stay 0, and
            // a single block for year 0 is shown.
            for (int i1 = maxKey / 100; i1 >= minKey / 100; i1--) {
                Double d;
                if ((d = (Double) totals.get(Integer.toString(i1 * 100))) == null) {
                    append(Integer.toString(i1), null);
                } else {
                    append(new StringBuffer(String.valueOf(Integer.toString(i1))).append(" ").append(MoneyFormat.formatAmount(d)).toString(), null);
                }

                for (int i2 = 1; i2 <= 12; i2++) {
                    Double d1;
                    if ((d1 = (Double) totals.get(Integer.toString(i1 * 100 + i2))) == null) {
                        append(DateUtil.monthAbbrev(i2 - 1), null);
                    } else {
                        append(new StringBuffer(String.valueOf(DateUtil.monthAbbrev(i2 - 1))).append(" ").append(MoneyFormat.formatAmount(d1)).toString(), null);
                    }
                }
            }
        } catch (Throwable error) {
            DraleTro.errorHandler.showError(this, error);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (displayable == this) {
            if (command == backCommand) {
                DraleTro.showReportsMenu();
            } else if (command == List.SELECT_COMMAND) {
                MonthlyReportScreen screen = this;
                int monthIndex;
                int lastIndex;
                // Row index modulo 13 picks the range. 0 is the year row covering months 0 to 11,
                // and 1 to 12 pick one month (Calendar months are 0-based).
                if (getSelectedIndex() % 13 == 0) {
                    monthIndex = 0;
                    lastIndex = 11;
                } else {
                    screen = this;
                    lastIndex = monthIndex = getSelectedIndex() % 13 - 1;
                }

                int year = selectedYear();
                int i2 = monthIndex;
                Calendar instance;
                (instance = Calendar.getInstance()).set(Calendar.YEAR, year);
                instance.set(Calendar.MONTH, i2);
                // The day of month is set explicitly, so today's day number cannot push the date
                // into another month when the fields are resolved.
                instance.set(Calendar.DATE, 1);
                long start = instance.getTime().getTime();
                year = selectedYear();
                int i3 = lastIndex;
                int i4 = year;
                Calendar instance1;
                (instance1 = Calendar.getInstance()).set(Calendar.YEAR, i4);
                instance1.set(Calendar.MONTH, i3);
                i3 = lastIndex;
                int i5 = i4;
                int lastDay;
                switch (i3) {
                    case 0:
                        lastDay = 31;
                        break;
                    case 1:
                        // February gets 29 days when the year is divisible by 4.
                        lastDay = (i5 & 3) == 0 ? 29 : 28;
                        break;
                    case 2:
                        lastDay = 31;
                        break;
                    case 3:
                        lastDay = 30;
                        break;
                    case 4:
                        lastDay = 31;
                        break;
                    case 5:
                        lastDay = 30;
                        break;
                    case 6:
                        lastDay = 31;
                        break;
                    case 7:
                        lastDay = 31;
                        break;
                    case 8:
                        lastDay = 30;
                        break;
                    case 9:
                        lastDay = 31;
                        break;
                    case 10:
                        lastDay = 30;
                        break;
                    case 11:
                        lastDay = 31;
                        break;
                    default:
                        lastDay = 0;
                }

                instance1.set(Calendar.DATE, lastDay);
                long end = instance1.getTime().getTime();
                Calendar instance2;
                (instance2 = Calendar.getInstance()).setTime(new Date(start));
                // Only the date was fixed above and the time of day came from the current time, so
                // the start is moved to midnight here.
                instance2.set(Calendar.HOUR_OF_DAY, 0);
                instance2.set(Calendar.MINUTE, 0);
                instance2.set(Calendar.SECOND, 0);
                instance2.set(Calendar.MILLISECOND, 0);
                long startOfDay = instance2.getTime().getTime();
                // The end keeps the current time of day until DateUtil.endOfDay adjusts it.
                long endOfDay = DateUtil.endOfDay(end);
                // The totals screen is created once and reused.
                if (transactionScreen == null) {
                    transactionScreen = new CategoryTotalsList();
                }

                transactionScreen.show(this, startOfDay, endOfDay, true, false);
            }
        }
    }

    // Each year occupies 13 rows: the year total followed by its 12 months.
    private int selectedYear() {
        return maxKey / 100 - getSelectedIndex() / 13;
    }
}
