/*
 * Shows expense totals for a date range on two levels: first one row per folder, then, once a row
 * is picked, one row per item inside that folder. Picking an item opens its transactions for the
 * range. Each load rebuilds a parent map from the expense items, sums the amounts of expense
 * transactions dated inside the range, and lists names with formatted totals sorted by name. The
 * keys vector stays parallel to the list rows, so a selected index maps back to a folder or item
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

public final class CategoryTotalsList extends List implements CommandListener {

    private static Command backCommand = new Command("Назад", Command.BACK, 5);
    private long periodStart;
    private long periodEnd;
    /**
     * 0 while folder totals are listed, 1 while the items of one folder are listed.
     */
    private int mode;
    /**
     * Maps an item id to its parent id, only for items whose parent is above 0.
     */
    private Hashtable categoryByItem = new Hashtable();
    private Hashtable totalsByKey = new Hashtable();
    private Vector keys = new Vector();
    private boolean returnToMenu;
    private Displayable previous = null;

    public CategoryTotalsList() {
        super("Расходы", List.IMPLICIT);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * The screen is shown before any loading. A null returnTo keeps the earlier return screen, and
     * with reload false the range, level and rows from the last load stay as they were.
     */
    public final void show(Displayable returnTo, long startDate, long endDate, boolean reload, boolean toMenu) {
        DraleTro.display.setCurrent(this);
        returnToMenu = toMenu;
        if (returnTo != null) {
            previous = returnTo;
        }
        if (reload) {
            periodStart = startDate;
            periodEnd = endDate;
            setTitle(new StringBuffer(String.valueOf(DateUtil.formatDate(periodStart))).append(" - ")
                         .append(DateUtil.formatDate(periodEnd)).toString());
            mode = 0;
            loadTotals(0);
        }
    }

    /**
     * At top level (mode 0), totals are keyed by folder. Otherwise only items whose parent is
     * parentId are totalled, keyed by their own id; parentId 0 gives the items with no folder.
     */
    private void loadTotals(int parentId) {
        try {
            deleteAll();
            RecordTable categories = DraleTro.expenseRecords;
            RecordTable transactions = DraleTro.expenseTransactions;
            totalsByKey.clear();
            categoryByItem.clear();
            keys.removeAllElements();
            if (categories.moveToFirst()) {
                do {
                    // Items without a parent are left out, so a later lookup for them yields null
                    // and they count under key 0.
                    if (categories.getInt(1) > 0) {
                        categoryByItem.put(new Integer(categories.getInt(0)), new Integer(categories.getInt(1)));
                    }
                } while (categories.moveNext());
            }
            if (transactions.moveToFirst()) {
                do {
                    long date = transactions.getLong(4);
                    // Both ends of the range are inclusive.
                    if ((date >= periodStart) & (date <= periodEnd)) {
                        Integer targetCategory;
                        boolean includeTarget;
                        Integer sourceCategory;
                        boolean includeSource;
                        int itemId = transactions.getInt(1);
                        if ((targetCategory = (Integer) categoryByItem.get(new Integer(itemId))) == null) {
                            targetCategory = 0;
                        }
                        int targetId = targetCategory;
                        // At top level the amount is keyed by the parent, so every transaction in
                        // the range counts; at item level it counts only when its parent is
                        // parentId, keyed by the item itself.
                        if (mode == 0) {
                            includeTarget = true;
                            itemId = targetId;
                        } else {
                            includeTarget = parentId == targetId;
                        }
                        if (includeTarget) {
                            Double total;
                            Double updated;
                            if ((total = (Double) totalsByKey.get(new Integer(itemId))) == null) {
                                updated = new Double(transactions.getDouble(5));
                            } else {
                                updated = new Double(total.doubleValue() + transactions.getDouble(5));
                            }
                            totalsByKey.put(new Integer(itemId), updated);
                        }
                        // When column 7 is true, the same amount is subtracted from the item in
                        // column 2, grouped the same way. Example: 50 booked to an item under
                        // folder A, with column 2 naming an item under folder B, adds 50 to A and
                        // takes 50 from B.
                        if (transactions.getBoolean(7)) {
                            itemId = transactions.getInt(2);
                            if ((sourceCategory = (Integer) categoryByItem.get(new Integer(itemId))) == null) {
                                sourceCategory = 0;
                            }
                            targetId = sourceCategory;
                            if (mode == 0) {
                                includeSource = true;
                                itemId = targetId;
                            } else {
                                includeSource = parentId == targetId;
                            }
                            if (includeSource) {
                                Double total;
                                Double updated;
                                if ((total = (Double) totalsByKey.get(new Integer(itemId))) == null) {
                                    updated = new Double(-transactions.getDouble(5));
                                } else {
                                    updated = new Double(total.doubleValue() - transactions.getDouble(5));
                                }
                                totalsByKey.put(new Integer(itemId), updated);
                            }
                        }
                    }
                } while (transactions.moveNext());
            }

            Vector names = new Vector();
            Enumeration enumeration = totalsByKey.keys();
            while (enumeration.hasMoreElements()) {
                Integer key = (Integer) enumeration.nextElement();
                keys.addElement(key);
                Double value = (Double) totalsByKey.get(key);
                String name;
                // Names come from column 4 of the row that containsKey locates; ids without a row
                // get a fixed placeholder.
                if (categories.containsKey(key.intValue())) {
                    name = categories.getString(4);
                } else {
                    name = "Не найден";
                }
                // Names shorter than 10 characters are kept whole and longer ones are cut to 9, so
                // a 10-character name loses its last character.
                int maxLength = name.length() < 10 ? name.length() : 9;
                StringBuffer row = new StringBuffer(String.valueOf(name.substring(0, maxLength)));
                row.append(" ").append(MoneyFormat.formatAmount(value));
                names.addElement(row.toString());
            }

            // Sorting names and keys together keeps keys aligned with the rows appended below.
            DraleTro.sortByName(names, keys);
            for (int i = 0; i < names.size(); i++) {
                append((String) names.elementAt(i), null);
            }
        } catch (Throwable e) {
            DraleTro.errorHandler.showError(this, e);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (displayable == this) {
            if (command == backCommand) {
                // At top level, back returns to a PeriodForm if that was the caller. Otherwise it
                // reloads the monthly expense report when returnToMenu is set, or returns to the
                // previous screen. At item level, back goes up to the folder totals.
                if (mode == 0) {
                    if (previous instanceof PeriodForm) {
                        DraleTro.display.setCurrent(previous);
                    } else if (returnToMenu) {
                        DraleTro.expenseMonthlyReport.loadReport();
                    } else {
                        DraleTro.display.setCurrent(previous);
                    }
                } else {
                    mode = 0;
                    loadTotals(0);
                }
            } else if (command == List.SELECT_COMMAND) {
                Integer key = (Integer) keys.elementAt(getSelectedIndex());
                if (mode == 0) {
                    // mode is raised before loadTotals so that the load filters by the chosen
                    // folder.
                    mode++;
                    loadTotals(key.intValue());
                } else if (mode == 1) {
                    // Year and month are passed as 0; the date range and item id do the filtering.
                    DraleTro.showTransactions(this, 0, 0, periodStart, periodEnd, key.intValue());
                }
            }
        }
    }
}
