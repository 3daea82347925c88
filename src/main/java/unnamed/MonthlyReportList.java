/*
 * Lists income totals as one block per year, from the latest year with an income transaction down
 * to the earliest, each block being a year row followed by twelve month rows. loadReport sums the
 * amounts of income transactions by month and by year in one pass. Picking a row opens the year
 * and month that row stands for.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import draletro.DraleTro;

public final class MonthlyReportList extends List implements CommandListener {

    private static Command backCommand = new Command("Назад", Command.BACK, 5);
    private IncomeScreen reportView = null;
    /**
     * Year and month of the latest transaction as year * 100 + month; its year heads the list and
     * is the base for mapping a selected row back to its year.
     */
    private int latestMonthKey = 0;

    public MonthlyReportList() {
        super("Отчет", List.IMPLICIT);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void loadReport() {
        deleteAll();
        DraleTro.display.setCurrent(this);
        latestMonthKey = 0;
        int minKey = 0;
        int maxKey = 0;

        RecordTable transactions = DraleTro.incomeTransactions;
        Hashtable totals = new Hashtable();
        try {
            if (transactions.moveToFirst()) {
                // Columns 2 and 3 hold year and month, combined as year * 100 + month; for year
                // 12, month 3 the key is 1203.
                maxKey = transactions.getInt(2) * 100 + transactions.getInt(3);
                minKey = maxKey;
                do {
                    int key = transactions.getInt(2) * 100 + transactions.getInt(3);
                    if (key < minKey) {
                        minKey = key;
                    }
                    if (key > maxKey) {
                        maxKey = key;
                    }
                    Double total;
                    if ((total = (Double) totals.get(Integer.toString(key))) == null) {
                        totals.put(Integer.toString(key), total = new Double(0.0));
                    }
                    Double updated = new Double(total.doubleValue() + transactions.getDouble(5));
                    totals.put(Integer.toString(key), updated);

                    // Year totals use the same map under key year * 100, the month-0 slot, so year
                    // 12 adds to key 1200 and cannot collide with a month key from 1 to 12.
                    int yearStart = key / 100;
                    int bucketKey2 = yearStart * 100;
                    Double yearlyTotal;
                    if ((yearlyTotal = (Double) totals.get(Integer.toString(bucketKey2))) == null) {
                        totals.put(Integer.toString(bucketKey2), yearlyTotal = new Double(0.0));
                    }
                    Double yearlyUpdated = new Double(yearlyTotal.doubleValue() + transactions.getDouble(5));
                    totals.put(Integer.toString(bucketKey2), yearlyUpdated);
                } while (transactions.moveNext());
            }

            latestMonthKey = maxKey;
            int year = maxKey / 100;
            // Every year between the earliest and the latest is listed, including years without
            // income, and months without a total show only their name.
            while (year >= minKey / 100) {
                Double yearTotal;
                if ((yearTotal = (Double) totals.get(Integer.toString(year * 100))) == null) {
                    append(Integer.toString(year), null);
                } else {
                    StringBuffer yearText = new StringBuffer(String.valueOf(Integer.toString(year)));
                    yearText.append(" ").append(MoneyFormat.formatAmount(yearTotal));
                    append(yearText.toString(), null);
                }
                int month = 1;
                while (month <= 12) {
                    Double monthTotal;
                    if ((monthTotal = (Double) totals.get(Integer.toString(year * 100 + month))) == null) {
                        append(DateUtil.monthAbbrev(month - 1), null);
                    } else {
                        StringBuffer monthText = new StringBuffer(String.valueOf(DateUtil.monthAbbrev(month - 1)));
                        monthText.append(" ").append(MoneyFormat.formatAmount(monthTotal));
                        append(monthText.toString(), null);
                    }
                    month++;
                }
                year--;
            }
        } catch (Throwable e) {
            DraleTro.errorHandler.showError(this, e);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (displayable == this) {
            if (command == backCommand) {
                DraleTro.showReportsMenu();
            } else if (command == List.SELECT_COMMAND) {
                if (reportView == null) {
                    reportView = new IncomeScreen();
                }
                // Each year takes 13 rows, so index 15 gives the latest year minus 1 and, from 15
                // % 13, position 2; position 0 is the year row and 1 to 12 are the months.
                int year = latestMonthKey / 100 - getSelectedIndex() / 13;
                reportView.showPeriod(year, getSelectedIndex() % 13, true, false);
            }
        }
    }
}
