/*
 * Form for entering one income: an amount, a receipt date, and the year and month the income
 * counts for. It opens with today's date and the current period. OK parses the amount and appends
 * a row to DraleTro.incomeTransactions with sourceId, period year, period month, receipt time in
 * milliseconds and amount, then returns to DraleTro.incomeScreen. Back returns there without
 * saving.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import draletro.DraleTro;

public final class AmountForm extends Form implements CommandListener {

    private static Command okCommand = new Command("ОК", Command.OK, 1);
    private static Command backCommand = new Command("Назад", Command.BACK, 5);
    private TextField sumField = null;
    private DateField dateField = null;
    private ChoiceGroup yearGroup = null;
    private ChoiceGroup monthGroup = null;
    /**
     * Written unchanged into column 1 of the new row; it stays 0 unless assigned before OK is
     * pressed.
     */
    protected int sourceId = 0;

    public AmountForm() {
        super("Ввод дохода");
        this.addCommand(backCommand);
        this.addCommand(okCommand);
        this.setCommandListener(this);
        this.sumField = new TextField("Сумма", "0", 20, TextField.DECIMAL);
        this.append(this.sumField);
        this.dateField = new DateField("Дата поступления", DateField.DATE);
        this.dateField.setDate(new Date());
        this.append(this.dateField);
        this.append("За период");
        this.yearGroup = new ChoiceGroup("Год", ChoiceGroup.POPUP);
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        int currentYear = now.get(Calendar.YEAR);
        int minYear = 2000;

        // years from 2000 up to next year
        int year;
        // Appends each year from 2000 through currentYear + 1, so entry index i stands for year
        // 2000 + i, which the OK handler relies on when it stores 2000 plus the selected index.
        for (year = currentYear + 1; minYear <= year; ++minYear) {
            this.yearGroup.append("" + minYear, null);
        }

        // The last entry is next year, so size() - 2 selects the current year: for current year Y
        // the list holds Y - 1998 entries, and index Y - 2000 holds Y.
        this.yearGroup.setSelectedIndex(this.yearGroup.size() - 2, true);
        this.append(this.yearGroup);
        this.monthGroup = new ChoiceGroup("Месяц", ChoiceGroup.POPUP);
        this.monthGroup.append("Январь", null);
        this.monthGroup.append("Февраль", null);
        this.monthGroup.append("Март", null);
        this.monthGroup.append("Апрель", null);
        this.monthGroup.append("Май", null);
        this.monthGroup.append("Июнь", null);
        this.monthGroup.append("Июль", null);
        this.monthGroup.append("Август", null);
        this.monthGroup.append("Сентябрь", null);
        this.monthGroup.append("Октябрь", null);
        this.monthGroup.append("Ноябрь", null);
        this.monthGroup.append("Декабрь", null);
        // Calendar.MONTH is zero-based, which matches the January-first order of the entries
        // above.
        this.monthGroup.setSelectedIndex(now.get(Calendar.MONTH), true);
        this.append(this.monthGroup);
    }

    public final void commandAction(Command c, Displayable s) {
        if (s == this) {
            if (c == backCommand) {
                DraleTro.display.setCurrent(DraleTro.incomeScreen);
            }

            if (c == okCommand) {
                try {
                    RecordTable rs = DraleTro.incomeTransactions;
                    // Parsed before the row is opened, so a parse failure leaves the table
                    // unchanged and is shown by the catch.
                    double amount = Double.parseDouble(this.sumField.getString());
                    rs.addRow();
                    rs.setInt(1, this.sourceId);
                    rs.setDouble(5, amount);
                    rs.setLong(4, this.dateField.getDate().getTime());
                    // Turns the selected indexes back into values: year index i gives 2000 + i,
                    // and month index 0 to 11 becomes 1 to 12.
                    rs.setInt(2, 2000 + this.yearGroup.getSelectedIndex());
                    rs.setInt(3, this.monthGroup.getSelectedIndex() + 1);
                    rs.commitEdit();
                    DraleTro.display.setCurrent(DraleTro.incomeScreen);
                } catch (Throwable e) {
                    // Any failure, including refused amount text, goes to the error handler with
                    // this form; no screen switch happens here.
                    DraleTro.errorHandler.showError(this, e);
                }
            }
        }

    }
}
