/*
 * Shows income totals by category for one year or one month, as a two-level list built from the
 * income category and income transaction tables. showPeriod sets the period and title and, when
 * asked to reset, rebuilds the top level. loadItems scans the category table to map each category
 * to its parent, then sums the matching transaction amounts either per parent at the top level or
 * per child of one chosen parent below it. commandAction drills from a parent row into its
 * children and from a child row into the transaction list, while Back climbs one level or returns
 * to the monthly report. categoryIds is kept in list-row order so a selected index maps back to an
 * id.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import draletro.DraleTro;

public final class IncomeScreen extends List implements CommandListener {
    private static Command backCommand = new Command("Назад", Command.BACK, 5);
    /**
     * The period being shown. Month 0 means the whole year, and loadItems then ignores each
     * transaction's month.
     */
    private int year;
    private int month;
    /**
     * 0 for the parent-grouped top level and 1 after drilling into one parent; no other value is
     * ever assigned.
     */
    private int drillLevel;
    /**
     * Maps a category id to its parent id. It holds only categories whose parent column is
     * positive, so a missing entry means the category has no parent.
     */
    private Hashtable categoryIndex = new Hashtable();
    private Hashtable totalsById = new Hashtable();
    /**
     * Holds the ids of the shown rows in list order; commandAction reads it by getSelectedIndex.
     */
    private Vector categoryIds = new Vector();
    /**
     * Chooses how Back leaves the top level: reload the monthly report, or just show it again.
     */
    private boolean hasParent;

    public IncomeScreen() {
        super("Доходы", List.IMPLICIT);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void showPeriod(int yearValue, int monthValue, boolean reset, boolean parent) {
        // The screen is shown even when reset is false, and then the previous period and rows stay
        // as they were.
        DraleTro.display.setCurrent(this);
        hasParent = parent;
        if (reset) {
            year = yearValue;
            month = monthValue;
            if (month == 0) {
                setTitle(new StringBuffer().append(year).toString());
            } else {
                StringBuffer buffer = new StringBuffer().append(year).append(" ");
                int index;
                String monthName;
                // Months 1 to 12 map to indexes 0 to 11. For example, month 3 gives index 2 and a
                // title of the year followed by Март.
                switch (index = month - 1) {
                    case 0: monthName = "Январь"; break;
                    case 1: monthName = "Февраль"; break;
                    case 2: monthName = "Март"; break;
                    case 3: monthName = "Апрель"; break;
                    case 4: monthName = "Май"; break;
                    case 5: monthName = "Июнь"; break;
                    case 6: monthName = "Июль"; break;
                    case 7: monthName = "Август"; break;
                    case 8: monthName = "Сентябрь"; break;
                    case 9: monthName = "Октябрь"; break;
                    case 10: monthName = "Ноябрь"; break;
                    case 11: monthName = "Декабрь"; break;
                    default: monthName = new StringBuffer("Месяц: ").append(index).toString(); break;
                }
                setTitle(buffer.append(monthName).toString());
            }
            // A reset always returns to the top level, dropping any drill-down.
            drillLevel = 0;
            loadItems(0);
        }
    }

    /**
     * drillLevel 0 builds the top level keyed by parent id. Below it only transactions whose
     * category's parent equals parentKey are kept, keyed by their own category id; parentKey 0
     * keeps the categories with no parent.
     */
    private void loadItems(int parentKey) {
        try {
            deleteAll();
            RecordTable records = DraleTro.incomeRecords;
            RecordTable transactions = DraleTro.incomeTransactions;
            totalsById.clear();
            categoryIndex.clear();
            categoryIds.removeAllElements();
            if (records.moveToFirst()) {
                do {
                    // Category column 0 is the category id and column 1 its parent. Rows with a
                    // parent of 0 or less are left out of the map.
                    if (records.getInt(1) > 0) {
                        categoryIndex.put(new Integer(records.getInt(0)), new Integer(records.getInt(1)));
                    }
                } while (records.moveNext());
            }

            if (transactions.moveToFirst()) {
                do {
                    int txYear = transactions.getInt(2);
                    int txMonth = transactions.getInt(3);
                    // Forcing the transaction month to 0 makes every month of the year match when
                    // the whole year is shown.
                    if (month == 0) {
                        txMonth = 0;
                    }
                    boolean matchYear = txYear == year;
                    boolean matchMonth = txMonth == month;
                    if (matchYear & matchMonth) {
                        int key = transactions.getInt(1);
                        Integer integer;
                        int parentOf;
                        // Transaction column 1 is the category id. An unknown or parentless
                        // category gets parent 0.
                        if ((integer = (Integer) categoryIndex.get(new Integer(key))) == null) {
                            parentOf = 0;
                        } else {
                            parentOf = integer.intValue();
                        }
                        boolean matches;
                        // At the top level every transaction in the period counts and is grouped
                        // under its parent id. Below it, only children of parentKey count, and
                        // they are grouped under their own category id.
                        if (drillLevel == 0) {
                            matches = true;
                            key = parentOf;
                        } else {
                            matches = parentKey == parentOf;
                        }
                        if (matches) {
                            Double total;
                            Double updated;
                            // Column 5 amounts are summed per key. For example, 100.0 and 50.5
                            // under one key give 150.5.
                            if ((total = (Double) totalsById.get(new Integer(key))) == null) {
                                updated = new Double(transactions.getDouble(5));
                            } else {
                                updated = new Double(total.doubleValue() + transactions.getDouble(5));
                            }
                            totalsById.put(new Integer(key), updated);
                        }
                    }
                } while (transactions.moveNext());
            }

            Vector labels = new Vector();
            Enumeration enumeration = totalsById.keys();
            while (enumeration.hasMoreElements()) {
                Integer integer = (Integer) enumeration.nextElement();
                categoryIds.addElement(integer);
                Double d = (Double) totalsById.get(integer);
                String s;
                // containsKey leaves the cursor on the matching row, which is why getString(2)
                // right after it reads that row's name. Keys with no row show Не найден.
                if (records.containsKey(integer.intValue())) {
                    s = records.getString(2);
                } else {
                    s = "Не найден";
                }
                // Names of 10 or more characters are cut to their first 9, so a 12-character name
                // keeps 9. The formatted amount follows after a space.
                labels.addElement(new StringBuffer(String.valueOf(s.substring(0, s.length() < 10 ? s.length() : 9))).append(" ").append(MoneyFormat.formatAmount(d)).toString());
            }
            // Both labels and categoryIds are passed, and row selection relies on the two vectors
            // staying in matching order afterwards.
            DraleTro.sortByName(labels, categoryIds);
            for (int i = 0; i < labels.size(); i++) {
                append((String) labels.elementAt(i), null);
            }
        } catch (Throwable error) {
            // Any failure while reading the tables is shown as an error over this screen, and the
            // rows appended so far stay in place.
            DraleTro.errorHandler.showError(this, error);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (displayable == this) {
            if (command == backCommand) {
                // Back at the top level leaves for the monthly report; from the second level it
                // rebuilds the top level.
                if (drillLevel == 0) {
                    if (hasParent) {
                        DraleTro.monthlyReport.loadReport();
                    } else {
                        DraleTro.display.setCurrent(DraleTro.monthlyReport);
                    }
                } else {
                    drillLevel = 0;
                    loadItems(0);
                }
            } else if (command == List.SELECT_COMMAND) {
                // This is the selected row's id: a parent id at the top level and a category id
                // below it.
                Integer integer = (Integer) categoryIds.elementAt(getSelectedIndex());
                if (drillLevel == 0) {
                    drillLevel++;
                    loadItems(integer.intValue());
                } else {
                    // From a child row, opens the transaction list for this screen's year, month
                    // and the selected category id.
                    DraleTro.showTransactions(this, year, month, 0L, 0L, integer.intValue());
                }
            }
        }
    }
}
