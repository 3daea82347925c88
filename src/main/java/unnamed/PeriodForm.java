/*
 * Lets the user pick a date range, stores its start and its end-of-day end in the options table,
 * and opens category totals for that range. commandAction checks the order of the two dates before
 * saving anything. savePeriod updates the row whose string column holds the given key, or appends
 * one if none does.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import draletro.DraleTro;

public final class PeriodForm extends Form implements CommandListener {
    private static Command backCommand = new Command("Назад", Command.BACK, 5);
    private static Command okCommand = new Command("Ок", Command.OK, 1);
    /**
     * Both fields start at the current date, so an untouched form selects a single day.
     */
    protected DateField fromDate;
    protected DateField toDate;
    /**
     * The options table, whose rows hold a string key in column 2 and a long value in column 1.
     */
    protected RecordTable periods;

    public PeriodForm() {
        super("Выбор периода");
        addCommand(backCommand);
        addCommand(okCommand);
        setCommandListener(this);
        fromDate = new DateField("с:", DateField.DATE);
        fromDate.setDate(new Date());
        toDate = new DateField("по:", DateField.DATE);
        toDate.setDate(new Date());
        append(fromDate);
        append(toDate);
        periods = DraleTro.optionRecords;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // Rejects a start later than the end by comparing raw millisecond times, and leaves
            // the form open.
            if (fromDate.getDate().getTime() > toDate.getDate().getTime()) {
                DraleTro.messageAlert.showMessage(this, "Дата начала периода больше даты конца.");
            } else {
                long toTime = toDate.getDate().getTime();
                // The end is widened by DateUtil.endOfDay so the chosen last day is covered; the
                // start is passed as the field's own time.
                long endTime = DateUtil.endOfDay(toTime);
                savePeriod("FormReportSelectPeriodStart", fromDate.getDate().getTime());
                savePeriod("FormReportSelectPeriodEnd", endTime);
                // A new list is built on each Ок.
                CategoryTotalsList list = new CategoryTotalsList();
                list.show(this, fromDate.getDate().getTime(), endTime, true, false);
            }

        } else {
            // Any command other than Ок returns to the reports menu.
            DraleTro.showReportsMenu();
        }
    }

    private void savePeriod(String key, long value) {
        try {
            boolean found = false;
            if (periods.moveToFirst()) {
                do {
                    // beginEdit edits the row under the cursor, so the update must happen before
                    // moveNext moves on. The break stops after the first match.
                    if (periods.getString(2).equals(key)) {
                        found = true;
                        periods.beginEdit();
                        periods.setLong(1, value);
                        periods.commitEdit();
                        break;
                    }
                } while (periods.moveNext());
            }

            if (!found) {
                // addRow starts editing a new row with a fresh id in column 0. The row is not
                // counted until commitEdit.
                periods.addRow();
                periods.setString(2, key);
                periods.setLong(1, value);
                periods.commitEdit();
            }
        } catch (Throwable error) {
            DraleTro.errorHandler.showError(this, error);
        }
    }
}
