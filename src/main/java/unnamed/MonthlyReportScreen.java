/*
 * Lists expense totals per year and per month, newest year first, and opens a category breakdown
 * for the chosen year or month. loadReport scans the expense transactions once and builds a table
 * of totals keyed by year*100+month for months and by year*100 for years. It then writes 13 rows
 * per year: the year row followed by its twelve months. commandAction turns the selected row back
 * into a start and end time using maxKey and that 13-row layout. It hands the range to a
 * CategoryTotalsList that is created once and reused.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import draletro.DraleTro;

public final class MonthlyReportScreen extends List implements CommandListener {
    private static Command backCommand = new Command("Назад", Command.BACK, 5);
    /**
     * Created on the first selection and reused afterwards.
     */
    private CategoryTotalsList totalsList = null;
    /**
     * The largest year-month key seen by the last loadReport; selectedYear counts back from its
     * year.
     */
    private int maxKey = 0;

    public MonthlyReportScreen() {
        super("Отчет", List.IMPLICIT);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void loadReport() {
        deleteAll();
        DraleTro.display.setCurrent(this);
        // With no transactions both keys stay 0, so the year loop below still emits the 13 rows
        // for year 0.
        int minKey = 0;
        maxKey = 0;
        RecordTable transactions = DraleTro.expenseTransactions;
        Hashtable totals = new Hashtable();

        try {
            if (transactions.moveToFirst()) {
                // Seeding both bounds from the first row keeps real keys from being compared
                // against the initial 0.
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

                    Double monthTotal;
                    // The month entry is created even when the transaction is flagged in column 7,
                    // so such months show a 0 total instead of a bare name.
                    if ((monthTotal = (Double) totals.get(Integer.toString(key))) == null) {
                        totals.put(Integer.toString(key), monthTotal = new Double(0.0));
                    }

                    if (!transactions.getBoolean(7)) {
                        totals.put(Integer.toString(key), new Double(monthTotal.doubleValue() + transactions.getDouble(5)));
                    }

                    // Dropping the month part gives the year's own key. For example, 1507 gives
                    // 1500.
                    int yearKey = key / 100 * 100;
                    Double yearTotal;
                    if ((yearTotal = (Double) totals.get(Integer.toString(yearKey))) == null) {
                        totals.put(Integer.toString(yearKey), yearTotal = new Double(0.0));
                    }

                    if (!transactions.getBoolean(7)) {
                        totals.put(Integer.toString(yearKey), new Double(yearTotal.doubleValue() + transactions.getDouble(5)));
                    }
                } while (transactions.moveNext());
            }

            // Years run from newest to oldest and include years with no transactions in between,
            // which show only the year number.
            for (int year = maxKey / 100; year >= minKey / 100; year--) {
                Double yearTotal;
                if ((yearTotal = (Double) totals.get(Integer.toString(year * 100))) == null) {
                    append(Integer.toString(year), null);
                } else {
                    append(new StringBuffer(String.valueOf(Integer.toString(year))).append(" ").append(MoneyFormat.formatAmount(yearTotal)).toString(), null);
                }

                for (int month = 1; month <= 12; month++) {
                    Double monthTotal;
                    if ((monthTotal = (Double) totals.get(Integer.toString(year * 100 + month))) == null) {
                        // Months with no entry show only the abbreviation.
                        append(DateUtil.monthAbbrev(month - 1), null);
                    } else {
                        append(new StringBuffer(String.valueOf(DateUtil.monthAbbrev(month - 1))).append(" ").append(MoneyFormat.formatAmount(monthTotal)).toString(), null);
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
                // Back always returns to the reports menu.
                DraleTro.showReportsMenu();
            } else if (command == List.SELECT_COMMAND) {
                int monthIndex;
                int lastIndex;
                // Row 0 of each 13-row block is the year row and selects month indexes 0 to 11.
                // Row k of the block, from 1 to 12, selects month index k-1 alone.
                if (getSelectedIndex() % 13 == 0) {
                    monthIndex = 0;
                    lastIndex = 11;
                } else {
                    lastIndex = monthIndex = getSelectedIndex() % 13 - 1;
                }

                int year = selectedYear();
                // getInstance carries the current time of day. It is cleared below for the start
                // and handed to DateUtil.endOfDay for the end.
                Calendar startDate = Calendar.getInstance();
                startDate.set(Calendar.YEAR, year);
                startDate.set(Calendar.MONTH, monthIndex);
                startDate.set(Calendar.DATE, 1);
                long start = startDate.getTime().getTime();
                Calendar endDate = Calendar.getInstance();
                endDate.set(Calendar.YEAR, year);
                endDate.set(Calendar.MONTH, lastIndex);
                int lastDay;
                switch (lastIndex) {
                    case 0:
                        lastDay = 31;
                        break;
                    case 1:
                        // Every year divisible by 4 gets 29 days in the second month.
                        lastDay = (year & 3) == 0 ? 29 : 28;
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

                endDate.set(Calendar.DATE, lastDay);
                long end = endDate.getTime().getTime();
                Calendar startDay = Calendar.getInstance();
                startDay.setTime(new Date(start));
                startDay.set(Calendar.HOUR_OF_DAY, 0);
                startDay.set(Calendar.MINUTE, 0);
                startDay.set(Calendar.SECOND, 0);
                startDay.set(Calendar.MILLISECOND, 0);
                long startOfDay = startDay.getTime().getTime();
                // The end day's time is widened by DateUtil.endOfDay so the last day of the range
                // is included.
                long endOfDay = DateUtil.endOfDay(end);
                if (totalsList == null) {
                    totalsList = new CategoryTotalsList();
                }

                totalsList.show(this, startOfDay, endOfDay, true, false);
            }
        }
    }

    // Each year occupies 13 rows: the year total followed by its 12 months.
    private int selectedYear() {
        // For example, with maxKey 1507 and row 15, the year is 1507/100 - 15/13 = 15 - 1 = 14.
        return maxKey / 100 - getSelectedIndex() / 13;
    }
}
