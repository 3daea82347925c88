/*
 * Builds an edit form for an expense item: a name field, a popup of units and a one-option
 * multiple-choice flag. loadEntry resets the fields and rebuilds the popup from the units table,
 * keeping unitIds parallel to its rows. In mode 2, if the id is found, it then fills the fields
 * from DraleTro.expenseRecords. The OK and Cancel commands go to the listener passed in.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import draletro.DraleTro;

/**
 * Edits one expense item: name, unit and whether it may be chosen as the source of an expense. Its
 * commands go to the listener passed in, which saves the fields.
 */
public final class CategoryEditForm extends Form {

    public static final Command OK_COMMAND = new Command("ОК", Command.OK, 1);
    public static final Command CANCEL_COMMAND = new Command("Отмена", Command.CANCEL, 5);
    protected TextField nameField = null;
    protected ChoiceGroup unitGroup = null;
    /**
     * Integer unit ids, where entry i is the id of popup row i, so a chosen row maps back to its
     * unit.
     */
    protected Vector unitIds = new Vector();
    protected ChoiceGroup sourceGroup = null;
    private RecordTable units = null;

    public CategoryEditForm(CommandListener listener, RecordTable units) {
        super("Элемент расходов");
        this.units = units;
        this.addCommand(OK_COMMAND);
        this.addCommand(CANCEL_COMMAND);
        this.setCommandListener(listener);
        this.nameField = new TextField("Наименование", "", 64, TextField.ANY);
        this.append(this.nameField);
        this.unitGroup = new ChoiceGroup("Единица измерения", ChoiceGroup.POPUP);
        this.append(this.unitGroup);
        // A MULTIPLE group with one option works as a checkbox, and its index 0 is that option.
        this.sourceGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
        this.sourceGroup.append("Может быть источником", null);
        this.append(this.sourceGroup);
    }

    /**
     * mode 1 clears the form for a new item, mode 2 shows expense record id.
     */
    public final void loadEntry(int mode, int id) {
        try {
            this.nameField.setString("");
            this.sourceGroup.setSelectedIndex(0, false);
            this.unitGroup.deleteAll();
            this.unitIds.removeAllElements();
            if (this.units.moveToFirst()) {
                do {
                    this.unitGroup.append(this.units.getString(1), null);
                    // Column 1 gives the shown name and column 0 the id.
                    this.unitIds.addElement(new Integer(this.units.getInt(0)));
                } while (this.units.moveNext());
            }

            RecordTable expenseRecords = DraleTro.expenseRecords;
            if (mode == 2 && expenseRecords.containsKey(id)) {
                this.nameField.setString(expenseRecords.getString(4));
                this.sourceGroup.setSelectedIndex(0, expenseRecords.getBoolean(3));
                // Example: units with ids 5 and 7 give unitIds [5, 7], so a stored unit 7 selects
                // row 1. If the unit is missing, indexOf returns -1 and the popup keeps its
                // default row.
                int index = this.unitIds.indexOf(new Integer(expenseRecords.getInt(2)));
                if (index >= 0) {
                    this.unitGroup.setSelectedIndex(index, true);
                }
            }
        } catch (Throwable e) {
            // The error alert returns to this form once it is dismissed.
            DraleTro.errorHandler.showError(this, e);
        }
    }
}
