/*
 * Form for entering one expense: source, amount, quantity, unit and date. OK parses both numbers
 * and appends a row to DraleTro.expenseTransactions. It then records in DraleTro.sourceRecords
 * which source was used for recordId, updating a matching row or adding one, and returns to
 * DraleTro.expenseScreen. The source is chosen through a SourceSelectList created on first use.
 * The constructor leaves unitGroup and its parallel unitIds empty.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

import draletro.DraleTro;

public final class ExpenseInputForm extends Form implements CommandListener,
        ItemCommandListener {

    private static Command selectCommand = new Command("Выбрать", Command.ITEM, 2);
    private static Command backCommand = new Command("Назад", Command.BACK, 5);
    private static Command okCommand = new Command("ОК", Command.OK, 1);
    protected TextField sourceField = null;
    private TextField amountField = null;
    private TextField quantityField = null;
    protected ChoiceGroup unitGroup = null;
    private DateField dateField = null;
    /**
     * Holds one Integer unit id per unitGroup entry, in the same order, because the OK handler
     * reads it at the selected index.
     */
    protected Vector unitIds = null;
    /**
     * Written to column 7; the details screen uses it to decide whether the source id is looked up
     * among expense or income categories.
     */
    protected boolean sourceIsExpense = true;
    protected int sourceId = 0;
    /**
     * Written to column 1, which the details screen resolves in DraleTro.expenseRecords, and used
     * as the lookup key in DraleTro.sourceRecords.
     */
    protected int recordId = 0;
    private SourceSelectList sourcePicker = null;

    public ExpenseInputForm() {
        super("Ввод расхода");
        this.addCommand(okCommand);
        this.addCommand(backCommand);
        this.setCommandListener(this);
        // The field cannot be typed into; selectCommand opens the picker instead.
        this.sourceField = new TextField("Источник расхода", "", 100, TextField.UNEDITABLE);
        this.sourceField.addCommand(selectCommand);
        this.sourceField.setItemCommandListener(this);
        this.append(this.sourceField);
        this.amountField = new TextField("Сумма", "0", 20, TextField.DECIMAL);
        this.append(this.amountField);
        this.quantityField = new TextField("Количество", "0", 20, TextField.DECIMAL);
        this.append(this.quantityField);
        this.unitGroup = new ChoiceGroup("Единица измерения", ChoiceGroup.POPUP);
        this.append(this.unitGroup);
        this.dateField = new DateField("Дата", DateField.DATE);
        this.dateField.setDate(new Date());
        this.append(this.dateField);
    }

    public final void commandAction(Command c, Displayable s) {
        if (s == this) {
            if (c == backCommand) {
                DraleTro.display.setCurrent(DraleTro.expenseScreen);
                return;
            }

            if (c == okCommand) {
                try {
                    RecordTable rs = DraleTro.expenseTransactions;
                    // Parsed before the row is opened, so refused text leaves the table unchanged.
                    double amount = Double.parseDouble(this.amountField.getString());
                    double quantity = Double.parseDouble(this.quantityField.getString());
                    rs.addRow();
                    rs.setLong(4, this.dateField.getDate().getTime());
                    rs.setInt(1, this.recordId);
                    rs.setBoolean(7, this.sourceIsExpense);
                    rs.setInt(2, this.sourceId);
                    rs.setDouble(5, amount);
                    rs.setDouble(6, quantity);
                    // An empty unit list reports index -1, which is stored as unit id 0 without
                    // touching unitIds.
                    rs.setInt(3, this.unitGroup.getSelectedIndex() == -1 ? 0
                            : ((Integer) this.unitIds.elementAt(this.unitGroup.getSelectedIndex())).intValue());
                    rs.commitEdit();
                    // remember the source last used for this item
                    rs = DraleTro.sourceRecords;
                    // Linear scan for the row whose column 1 equals recordId. The break leaves the
                    // table on that row for the edit below. flag stays false when the table is
                    // empty or has no match.
                    boolean flag = false;
                    if (rs.moveToFirst()) {
                        do {
                            if (rs.getInt(1) == this.recordId) {
                                flag = true;
                                break;
                            }
                        } while (rs.moveNext());
                    }

                    if (flag) {
                        // Both comparisons are evaluated because | does not short-circuit; when
                        // the source is unchanged, nothing is written.
                        if (rs.getBoolean(3) != this.sourceIsExpense
                                | rs.getInt(2) != this.sourceId) {
                            rs.beginEdit();
                            rs.setBoolean(3, this.sourceIsExpense);
                            rs.setInt(2, this.sourceId);
                            rs.commitEdit();
                        }
                    } else {
                        // The first use of this recordId adds its row with the same three columns.
                        rs.addRow();
                        rs.setInt(1, this.recordId);
                        rs.setBoolean(3, this.sourceIsExpense);
                        rs.setInt(2, this.sourceId);
                        rs.commitEdit();
                    }

                    DraleTro.display.setCurrent(DraleTro.expenseScreen);
                } catch (Throwable e) {
                    // A failure while updating DraleTro.sourceRecords also lands here, after the
                    // expense row has already been committed.
                    DraleTro.errorHandler.showError(this, e);
                }
            }
        }

    }

    public final void commandAction(Command c, Item i) {
        if (i == this.sourceField) {
            if (c == selectCommand) {
                // The picker is created once and reused on later selections.
                if (this.sourcePicker == null) {
                    this.sourcePicker = new SourceSelectList();
                }

                DraleTro.display.setCurrent(this.sourcePicker);
            }
        }

    }
}
