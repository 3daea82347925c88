/*
 * Shows expense and income transactions as one list ordered by label text and acts on the selected
 * one. The three parallel vectors labels, recordIds and recordKinds share the list's item index.
 * load rebuilds everything from DraleTro.expenseTransactions and DraleTro.incomeTransactions,
 * using filters chosen by the calling screen. Selecting an item opens TransactionDetailsScreen,
 * Change amount uses a GroupNameBox in two steps, and Delete goes through ConfirmDialog. The
 * modified flag records edits and deletions and is handed back on Back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import draletro.DraleTro;

public final class TransactionListScreen extends List implements CommandListener {

    private static Command backCommand = new Command("Назад", Command.BACK, 5);
    private static Command changeAmountCommand = new Command("Изменить сумму", Command.ITEM, 6);
    private static Command deleteCommand = new Command("Удалить", Command.ITEM, 7);
    private TransactionDetailsScreen details = null;
    private ConfirmDialog confirmDialog = null;
    /**
     * Decides which tables load scans, which filter applies and where Back leads.
     */
    private Displayable previousScreen = null;
    private GroupNameBox amountBox = null;
    private Vector labels = new Vector();
    private Vector recordIds = new Vector();
    /**
     * Tells which table the id at the same index belongs to.
     */
    private Vector recordKinds = new Vector();
    /**
     * These saved filter arguments are replayed by load after a deletion and passed back to the
     * caller on Back.
     */
    private int year = 0;
    private int month = 0;
    private long fromDate = 0L;
    private long toDate = 0L;
    private int categoryId = 0;
    /**
     * Cleared by load; set by amount saves and deletions.
     */
    private boolean modified = false;

    public TransactionListScreen() {
        // An IMPLICIT list, so choosing an item fires List.SELECT_COMMAND.
        super("Транзакции", List.IMPLICIT);
        this.addCommand(backCommand);
        this.addCommand(changeAmountCommand);
        this.addCommand(deleteCommand);
        this.setCommandListener(this);
    }

    /**
     * Rebuilds the list from scratch. From MainMenu both stores are scanned with no date, year
     * or month filter. From CategoryTotalsList only expenses are scanned, and from IncomeScreen
     * only incomes. The category filter always applies, with 0 meaning any.
     */
    public final void load(Displayable previousScreen, int year, int month,
            long fromDate, long toDate, int categoryId) {

        // The screen is switched before rebuilding, so an error from the scan is reported with
        // this list.
        DraleTro.display.setCurrent(this);
        this.previousScreen = previousScreen;
        this.month = month;
        this.year = year;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.categoryId = categoryId;
        this.modified = false;
        // List items and all three vectors are emptied together to keep their indexes aligned.
        this.deleteAll();
        this.labels.removeAllElements();
        this.recordIds.removeAllElements();
        this.recordKinds.removeAllElements();

        RecordTable et = DraleTro.expenseTransactions;
        RecordTable it = DraleTro.incomeTransactions;

        try {
            if ((this.previousScreen instanceof MainMenu
                    | this.previousScreen instanceof CategoryTotalsList) && et.moveToFirst()) {

                String dateAmount;
                do {
                    long date = et.getLong(4);
                    // Parsed as (MainMenu, or date from fromDate to toDate inclusive) and
                    // (categoryId 0, or column 1 matches, or column 7 is true and column 2
                    // matches). So an expense also matches a category used as its expense source.
                    if (this.previousScreen instanceof MainMenu
                            | date >= fromDate & date <= toDate
                            && categoryId == 0 | et.getInt(1) == categoryId
                            | et.getBoolean(7) & et.getInt(2) == categoryId) {

                        dateAmount = DateUtil.formatDate(date) + " Р "
                                + et.getDouble(5);
                        // find the position that keeps the labels in descending order
                        int index;
                        // Skips every label greater than or equal to the new one, so ties keep
                        // their arrival order: with labels B, A, a new B stops at index 1, giving
                        // B, B, A. The order comes from comparing whole label text, not numeric
                        // dates.
                        for (index = 0; index < this.labels.size()
                                && dateAmount.compareTo((String) this.labels.elementAt(index)) <= 0; ++index) {
                            ;
                        }

                        // The three vectors are written at the same index; an index equal to size
                        // means the new label is the smallest so far, so it is appended.
                        if (index < this.labels.size()) {
                            this.labels.insertElementAt(dateAmount, index);
                            this.recordIds.insertElementAt(new Integer(et.getInt(0)), index);
                            this.recordKinds.insertElementAt(new Integer(2), index);
                        } else {
                            this.labels.addElement(dateAmount);
                            this.recordIds.addElement(new Integer(et.getInt(0)));
                            this.recordKinds.addElement(new Integer(2));
                        }
                    }
                } while (et.moveNext());
            }

            if ((this.previousScreen instanceof MainMenu
                    | this.previousScreen instanceof IncomeScreen) && it.moveToFirst()) {

                String dateAmount;
                do {
                    long date = it.getLong(4);
                    // Parsed as (MainMenu, or column 2 equals year and month is 0 or equals
                    // column 3) and (categoryId 0, or column 1 matches).
                    if (this.previousScreen instanceof MainMenu
                            | year == it.getInt(2) & (month == 0 | month == it.getInt(3))
                            && categoryId == 0 | it.getInt(1) == categoryId) {

                        // Same label format as expenses except the Д marker, so both kinds sort
                        // together in one sequence.
                        dateAmount = DateUtil.formatDate(date) + " Д "
                                + it.getDouble(5);
                        // find the position that keeps the labels in descending order
                        int index;
                        for (index = 0; index < this.labels.size()
                                && dateAmount.compareTo((String) this.labels.elementAt(index)) <= 0; ++index) {
                            ;
                        }

                        if (index < this.labels.size()) {
                            this.labels.insertElementAt(dateAmount, index);
                            this.recordIds.insertElementAt(new Integer(it.getInt(0)), index);
                            this.recordKinds.insertElementAt(new Integer(1), index);
                        } else {
                            this.labels.addElement(dateAmount);
                            this.recordIds.addElement(new Integer(it.getInt(0)));
                            this.recordKinds.addElement(new Integer(1));
                        }
                    }
                } while (it.moveNext());
            }

            // Items are added only after both scans, so item i shows labels[i] and matches
            // recordIds[i] and recordKinds[i]; a scan failure leaves the list empty.
            for (int index = 0; index < this.labels.size(); ++index) {
                this.append((String) this.labels.elementAt(index), null);
            }

        } catch (Throwable e) {
            DraleTro.errorHandler.showError(this, e);
        }

    }

    private int selectedRecordId() {
        // With no selection, getSelectedIndex is -1 and elementAt throws.
        return ((Integer) this.recordIds.elementAt(this.getSelectedIndex())).intValue();
    }

    // 1 - income, 2 - expense
    private int selectedRecordKind() {
        return ((Integer) this.recordKinds.elementAt(this.getSelectedIndex())).intValue();
    }

    public final void commandAction(Command c, Displayable s) {
        if (s == this) {
            if (c == backCommand) {
                // Back passes the saved period or date range and the modified flag, in both
                // trailing arguments, to CategoryTotalsList or IncomeScreen. A previous screen of
                // any other type leaves Back without effect.
                if (this.previousScreen instanceof MainMenu) {
                    DraleTro.display.setCurrent(this.previousScreen);
                } else if (this.previousScreen instanceof CategoryTotalsList) {
                    ((CategoryTotalsList) this.previousScreen).show(null,
                            this.fromDate, this.toDate, this.modified, this.modified);
                } else if (this.previousScreen instanceof IncomeScreen) {
                    ((IncomeScreen) this.previousScreen).showPeriod(this.year,
                            this.month, this.modified, this.modified);
                }
            } else if (c == List.SELECT_COMMAND) {
                // An empty list reports -1, so there is nothing to show.
                if (this.getSelectedIndex() < 0) {
                    return;
                }

                // One details screen is created and reused; deleteAll clears it before each fill.
                if (this.details == null) {
                    this.details = new TransactionDetailsScreen();
                }

                List list = this.details;
                int recordId = this.selectedRecordId();
                int kind = this.selectedRecordKind();
                // Shown before filling, so a lookup error is reported with the details screen.
                DraleTro.display.setCurrent(list);
                try {
                    list.deleteAll();
                    RecordTable incomeCategories = DraleTro.incomeRecords;
                    if (kind == 2) {
                        RecordTable et = DraleTro.expenseTransactions;
                        RecordTable expenseCategories = DraleTro.expenseRecords;
                        // Fields are read right after each successful containsKey as those of the
                        // found record. A missing record or category gives an error line instead
                        // of an exception.
                        if (et.containsKey(recordId)) {
                            list.append("Тип: расход", null);
                            // Column 7 picks the table that names the source: expense categories
                            // (text in column 4) when true, income categories (text in column 2)
                            // otherwise.
                            if (et.getBoolean(7)) {
                                if (expenseCategories.containsKey(et.getInt(2))) {
                                    list.append("Источник:" + expenseCategories.getString(4), null);
                                } else {
                                    list.append("ошибка", null);
                                }
                            } else if (incomeCategories.containsKey(et.getInt(2))) {
                                list.append("Источник:" + incomeCategories.getString(2), null);
                            } else {
                                list.append("ошибка", null);
                            }

                            if (expenseCategories.containsKey(et.getInt(1))) {
                                list.append("Статья: " + expenseCategories.getString(4), null);
                            } else {
                                list.append("Статья: ошибка", null);
                            }

                            list.append("Сумма: " + et.getDouble(5), null);
                            list.append("Кол-во: " + et.getDouble(6), null);
                            // A missing unit leaves the label empty instead of showing an error
                            // text.
                            if (DraleTro.unitRecords.containsKey(et.getInt(3))) {
                                list.append("Ед.изм.: " + DraleTro.unitRecords.getString(1), null);
                            } else {
                                list.append("Ед.изм.: ", null);
                            }

                            list.append("Дата: " + DateUtil.formatDate(et.getLong(4)), null);
                        } else {
                            list.append("Ошибка: транзакция не найдена", null);
                        }
                    } else if (kind == 1) {
                        RecordTable it = DraleTro.incomeTransactions;
                        if (it.containsKey(recordId)) {
                            list.append("Тип: доход", null);
                            if (incomeCategories.containsKey(it.getInt(1))) {
                                list.append("Статья: " + incomeCategories.getString(2), null);
                            } else {
                                list.append("Статья: Ошибка", null);
                            }

                            list.append("Сумма: " + it.getDouble(5), null);
                            list.append("Дата: " + DateUtil.formatDate(it.getLong(4)), null);
                            // Year and month are joined with a dot and no padding: year 2000 and
                            // month 3 print as 2000.3.
                            list.append("Период: " + it.getInt(2) + "." + it.getInt(3), null);
                        } else {
                            list.append("Ошибка: транзакция не найдена", null);
                        }
                    }
                } catch (Throwable e) {
                    DraleTro.errorHandler.showError(list, e);
                }
            } else if (c == changeAmountCommand) {
                if (this.getSelectedIndex() < 0) {
                    return;
                }

                // Mode 1 only opens the amount box; the save happens when the box's OK arrives.
                this.editAmount(1);
            } else if (c == deleteCommand) {
                if (this.getSelectedIndex() == -1) {
                    return;
                }

                if (this.confirmDialog == null) {
                    this.confirmDialog = new ConfirmDialog();
                }

                // Result code 1 marks this question as a deletion for the handler below; the list
                // is the screen shown after dismissal.
                this.confirmDialog.showConfirm(this, this, "Вы уверены, что хотите удалить транзакцию", 1);
            }
        }

        // No returns to the list with nothing deleted; any other command from the dialog while its
        // result is 1 deletes.
        if (s == this.confirmDialog && c == ConfirmDialog.noCommand) {
            DraleTro.display.setCurrent(this);
        } else if (s == this.confirmDialog && this.confirmDialog.result == 1) {
            // The selection still points at the item chosen before the dialog opened, since the
            // list has not changed in between.
            int i = this.selectedRecordId();
            int k = this.selectedRecordKind();

            try {
                if (k == 1) {
                    DraleTro.incomeTransactions.deleteRow(i);
                } else if (k == 2) {
                    DraleTro.expenseTransactions.deleteRow(i);
                }
            } catch (Throwable e) {
                DraleTro.errorHandler.showError(this, e);
            }

            // Reloads with the saved filters so the list matches the tables; this runs even when
            // deleteRow failed.
            this.load(this.previousScreen, this.year, this.month,
                    this.fromDate, this.toDate, this.categoryId);
            // Must follow load, which clears the flag.
            this.modified = true;
        }

        // OK saves through mode 2; any other command from the box returns to the list without
        // saving.
        if (s == this.amountBox) {
            if (c == GroupNameBox.okCommand) {
                this.editAmount(2);
            } else {
                DraleTro.display.setCurrent(this);
            }
        }

    }

    // mode 1 opens the amount editor, mode 2 saves the entered amount
    private void editAmount(int mode) {
        try {
            RecordTable rs = null;
            // Both kinds keep the amount in column 5.
            int amountColumn = -1;
            int kind = this.selectedRecordKind();
            if (kind == 1) {
                rs = DraleTro.incomeTransactions;
                amountColumn = 5;
            }

            if (kind == 2) {
                rs = DraleTro.expenseTransactions;
                amountColumn = 5;
            }

            // A record no longer present in its table gets a message instead of an edit.
            if (rs.containsKey(this.selectedRecordId())) {
                String s;
                if (mode == 1) {
                    if (this.amountBox == null) {
                        this.amountBox = new GroupNameBox("Сумма транзакции", this);
                    }

                    // Prefills the box with the stored amount; DECIMAL constraints are applied
                    // each time it is shown.
                    this.amountBox.setString("" + rs.getDouble(amountColumn));
                    this.amountBox.setConstraints(TextField.DECIMAL);
                    DraleTro.display.setCurrent(this.amountBox);
                } else if (mode == 2) {
                    // Set before parsing, so it stays true even when the text is refused.
                    this.modified = true;
                    // Double.parseDouble throws NumberFormatException on empty or malformed text
                    // before the row is opened, and the catch below reports it.
                    double amount = Double.parseDouble(this.amountBox.getString());
                    rs.beginEdit();
                    rs.setDouble(amountColumn, amount);
                    rs.commitEdit();
                    s = null;
                    // The new label uses the same format as load and the row's stored date, so it
                    // matches a freshly loaded item.
                    if (kind == 1) {
                        s = DateUtil.formatDate(rs.getLong(4)) + " Д " + rs.getDouble(5);
                    }

                    if (kind == 2) {
                        s = DateUtil.formatDate(rs.getLong(4)) + " Р " + rs.getDouble(5);
                    }

                    // Replaces the item text in place without moving it to keep the order; labels
                    // keeps the old text, since it is only read while load sorts.
                    this.set(this.getSelectedIndex(), s, null);
                    DraleTro.display.setCurrent(this);
                }
            } else {
                DraleTro.messageAlert.showMessage(this, "Ошибка. Транзакция не найдена.");
            }

        } catch (Throwable e) {
            DraleTro.errorHandler.showError(this, e);
        }
    }
}
