/*
 * Merges a chosen month's expense rows in DraleTro.expenseTransactions into one row per
 * combination of columns 1, 2, 3 and the flag in column 7, summing columns 5 and 6 and keeping the
 * earliest date. The form collects a year and month and asks for confirmation through a
 * ConfirmDialog. commandAction handles both the form's commands and the dialog's answer. On yes, a
 * first pass builds the groups in a local RecordTable while recording the id of every merged row.
 * A second pass writes each group back over one of those ids, and the ids left over are deleted.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import draletro.DraleTro;

/**
 * <p>Title: Закрытие меcяца</p>
 */
public final class CloseMonthForm extends Form implements CommandListener {

    /**
     * Static, so every form shares the same Command objects, and commandAction tells them apart by
     * identity.
     */
    private static Command backCommand = new Command("Назад", Command.BACK, 5);
    private static Command okCommand = new Command("ОК", Command.OK, 1);

    /**
     * Created on the first OK and reused afterwards; commandAction recognises the dialog's answers
     * by comparing the displayable with this field.
     */
    private ConfirmDialog dialog = null;
    protected ChoiceGroup yearGroup = null;
    private ChoiceGroup monthGroup = null;

    public CloseMonthForm() {
        super("Закрытие месяца");
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);

        yearGroup = new ChoiceGroup("Год", ChoiceGroup.POPUP);
        append(yearGroup);

        monthGroup = new ChoiceGroup("Месяц", ChoiceGroup.POPUP);
        monthGroup.append("Январь", null);
        monthGroup.append("Февраль", null);
        monthGroup.append("Март", null);
        monthGroup.append("Апрель", null);
        monthGroup.append("Май", null);
        monthGroup.append("Июнь", null);
        monthGroup.append("Июль", null);
        monthGroup.append("Август", null);
        monthGroup.append("Сентябрь", null);
        monthGroup.append("Октябрь", null);
        monthGroup.append("Ноябрь", null);
        monthGroup.append("Декабрь", null);
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        // Calendar.MONTH is zero-based, the same order as the list above, where index 0 is Январь.
        int month = today.get(Calendar.MONTH);
        if (month == 11) {
            month = 0;
        }
        monthGroup.setSelectedIndex(month, true);

        append(monthGroup);
    }

    /**
     * The form passes itself to showConfirm, and the dialog's answers are expected here with
     * displayable equal to dialog, so one method serves both screens.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == this) {
            if (command == backCommand) {
                DraleTro.showServiceMenu();
            } else if (command == okCommand) {

                // getSelectedIndex returns -1 when a popup group has no entries, so an empty year
                // list stops here with a message instead of failing inside the merge.
                if (yearGroup.getSelectedIndex() == -1) {
                    DraleTro.messageAlert.showMessage(this, "Необходимо выбрать год.");
                    return;
                }

                if (monthGroup.getSelectedIndex() == -1) {
                    DraleTro.messageAlert.showMessage(this, "Необходимо выбрать месяц.");
                    return;
                }

                if (dialog == null) {
                    dialog = new ConfirmDialog();
                }

                dialog.showConfirm(this, this,
                        "Закрытие месяца может занять несколько минут. Продолжить?", 0);

            }
        } else if (displayable == dialog) {
            // Only the yes answer runs the merge; any other dialog command returns to the form.
            if (command == ConfirmDialog.yesCommand) {
                {
                    // Закрыть месяц для расходов (объединяя их в один)
                    try {
                        // Формировать из выбранных записей набор записей, определяемый годом и месяцем,
                        // источником, целью, статьей и признаком "стат."

                        // Суммировать значения полей 5 и 6 объединяемых записей

                        // В качестве даты записи устанавливать самую первую дату из месяца

                        // Перезаписать записи закрываемого месяца сгруппированными, лишние удалить.

                        final int year = Integer.parseInt(yearGroup.getString(yearGroup.getSelectedIndex()));
                        // The list index is zero-based, so adding one gives a 1-based month: Март
                        // at index 2 becomes 3, matching Calendar.MONTH + 1 below.
                        final int month_src = 1 + monthGroup.getSelectedIndex();

                        RecordTable src = DraleTro.expenseTransactions;
                        // Local accumulator with the same column layout as src; each row holds one
                        // group, and it lives only for this merge.
                        RecordTable dst = new RecordTable(null, 3, 1, 2, 1, null);

                        // Ids of every in-month src row, in scan order; each group in dst adds at
                        // least one, which the write-back relies on when it takes one id per
                        // group.
                        final Vector regrouped = new Vector();

                        // Проходимся по расходам
                        boolean hasFirst = src.moveToFirst();
                        if (hasFirst) {
                            do {

                                // Column 4 holds the row's date in milliseconds; DateUtil.year and
                                // the Calendar below both read it through the shared
                                // DateUtil.date.
                                final long start = src.getLong(4);
                                final int dstYear = DateUtil.year(start);
                                final boolean sameYear = dstYear == year;

                                if (DateUtil.date == null) {
                                    DateUtil.date = new Date();
                                }
                                DateUtil.date.setTime(start);
                                final Calendar cal = Calendar.getInstance();
                                cal.setTime(DateUtil.date);
                                final boolean sameMonth = cal.get(Calendar.MONTH) + 1 == month_src;

                                // A row counts only when both year and month match; for example, a
                                // row in Calendar month 2 of the selected year matches month_src
                                // 3, while the same month of another year does not.
                                final boolean inMonth = sameYear & sameMonth;

                                if (inMonth) {

                                    boolean flag = false;
                                    // Ищем группу с той же статьей, источником, целью и признаком "стат."

                                    if (dst.moveToFirst()) {
                                        do {
                                            final boolean sameItem = (src.getInt(1) ==
                                                    dst.getInt(1));
                                            final boolean sameSource = (src.getInt(2) ==
                                                    dst.getInt(2));
                                            final boolean sameUnit = (src.getInt(3) ==
                                                    dst.getInt(3));

                                            final boolean sameKind = (src.getBoolean(7) ==
                                                    dst.getBoolean(7));

                                            // All four keys must match, and the non-short-circuit
                                            // & reads every column before deciding.
                                            if (sameItem &
                                                    sameSource &
                                                    sameUnit &
                                                    sameKind) {
                                                flag = true;

                                                // The id is recorded even though the row is folded
                                                // into an existing group, so later it is either
                                                // reused for a group or deleted.
                                                regrouped.addElement(new Integer(src.getInt(0)));

                                                // Суммировать значения полей 5 и 6
                                                dst.beginEdit();
                                                dst.setDouble(5, dst.getDouble(5) + src.getDouble(5));
                                                dst.setDouble(6, dst.getDouble(6) + src.getDouble(6));
                                                // Оставить самую раннюю дату
                                                if (dst.getLong(4) > start) {
                                                // Keeps the earliest date in the group: if the group
                                                // holds day 10 and this row day 3, the group takes
                                                // day 3.
                                                dst.setLong(4, start);
                                                }
                                                dst.commitEdit();

                                                // Groups have distinct keys, so a row can match at
                                                // most one, and stopping here skips the rest of dst.
                                                break;
                                            }
                                        } while (dst.moveNext());
                                    }

                                    if (!flag) {

                                        // No group matched, so this row starts a new group with
                                        // its own values copied unchanged.
                                        regrouped.addElement(new Integer(src.getInt(0)));
                                        dst.addRow();
                                        dst.setInt(1, src.getInt(1));
                                        dst.setInt(2, src.getInt(2));
                                        dst.setInt(3, src.getInt(3)); 
                                        dst.setLong(4, src.getLong(4)); 
                                        dst.setDouble(5, src.getDouble(5)); 
                                        dst.setDouble(6, src.getDouble(6)); 
                                        dst.setBoolean(7, src.getBoolean(7));
                                        dst.commitEdit();

                                    }
                                }
                            } while (src.moveNext());
                        }

                        // Переписываем записи месяца значениями сгруппированных записей
                        if (regrouped.size() > 0 && dst.moveToFirst()) {
                            do {
                                // Each group takes the next unused id from the front, so the first
                                // N ids in scan order receive the N groups regardless of which
                                // group each id came from.
                                final Integer id = (Integer) regrouped.elementAt(0);
                                regrouped.removeElementAt(0);

                                boolean flag = false;
                                // src is scanned from its first row for every id, so the work
                                // grows with groups times rows.
                                hasFirst = src.moveToFirst();
                                if (hasFirst) {
                                    do {
                                        if (src.getInt(0) == id.intValue()) {
                                            src.beginEdit();
                                            src.setInt(1, dst.getInt(1));
                                            src.setInt(2, dst.getInt(2));
                                            src.setInt(3, dst.getInt(3));
                                            src.setLong(4, dst.getLong(4));
                                            src.setDouble(5, dst.getDouble(5));
                                            src.setDouble(6, dst.getDouble(6));
                                            src.setBoolean(7, dst.getBoolean(7));
                                            src.commitEdit();
                                            flag = true;
                                            break;
                                        }
                                    } while (src.moveNext());
                                }

                                // An id recorded in the first pass that is no longer in src aborts
                                // the merge through the catch below.
                                if (!flag) {
                                    throw new Throwable(
                                            "Ошибка. Не найдена запись в rsnATExpense с нужным ИДом.");
                                }
                            } while (dst.moveNext());
                        }

                        // Удалить оставшиеся записи
                        while (regrouped.size() > 0) {
                            // Ids not used for a group belong to rows already folded into a group,
                            // so they are removed; for example, five in-month rows in two groups
                            // leave three ids to delete.
                            final Integer id = (Integer) regrouped.elementAt(0);
                            regrouped.removeElementAt(0);
                            src.deleteRow(id.intValue());
                        }

                    } catch (Throwable ex) {
                        // Any Throwable from the merge ends here, including a year string that
                        // does not parse or an id that is not found. Committed src edits are not
                        // undone here, and no success is reported.
                        DraleTro.errorHandler.showError(this, ex);
                        return;
                    }

                }
                    // Reached only when the try block completes, since the catch returns.
                    DraleTro.messageAlert.showMessage(this, "Закрытие месяца успешно завершено.");
            } else {
                DraleTro.display.setCurrent(this);
            }
        }
    }
}
