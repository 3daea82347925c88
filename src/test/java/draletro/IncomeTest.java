/*
 * Drives the income catalogue through Phone from the Доходы list. It edits groups and items and
 * saves an income through AmountForm, checking each stored column. It also checks that a delete is
 * refused for a group with items, for an item with an income, and for an item that has paid an
 * expense.
 */
package draletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

import unnamed.AmountForm;
import unnamed.ErrorAlert;
import unnamed.IncomeList;
import unnamed.RecordTable;

public class IncomeTest {

    @Before
    public void startBehindTheAgreement() throws Throwable {
        Phone.startAccepted();
        Phone.choose("Доходы");
    }

    /**
     * Phone.choose matches by prefix, so "Добавить" opens "Добавить группу..." or "Добавить
     * элемент...", whichever list is showing.
     */
    static void addRow(String name) throws Throwable {
        Phone.choose("Добавить");
        ((TextBox) Phone.current()).setString(name);
        Phone.press("Ок");
    }

    @Test
    public void groupsAndItemsAreEditedAndAnItemOpensTheIncomeForm() throws Throwable {
        addRow("Подработка");
        Phone.mark("Подработка");
        Phone.press("Редактировать");
        ((TextBox) Phone.current()).setString("Халтура");
        Phone.press("Ок");
        // After the rename the rows are sorted again by name, below the add row.
        assertEquals("Добавить группу...\nЗарплата\nХалтура\n", Phone.rows());
        Phone.choose("Халтура");
        addRow("Уроки");
        addRow("Переводы");
        Phone.mark("Переводы");
        Phone.press("Удалить");
        Phone.press("Да");
        assertEquals("Добавить элемент...\nУроки\n", Phone.rows());

        // Choosing an item rather than a group opens the amount form for a new income.
        Phone.choose("Уроки");
        assertTrue(Phone.current() instanceof AmountForm);
        Phone.type("Сумма", "-");
        Phone.press("ОК");
        assertTrue(Phone.current() instanceof ErrorAlert);
        Phone.press("Ок");
        Phone.type("Сумма", "500");
        // The received date and the period are separate: date field 0 goes to column 4 as its
        // milliseconds, while the Год and Месяц choices go to columns 2 and 3. Here index 24 is
        // expected to give 2024 and index 1 to give month 2.
        Calendar received = Calendar.getInstance();
        received.set(2024, Calendar.MARCH, 5);
        Phone.date(0).setDate(received.getTime());
        ((ChoiceGroup) Phone.field("Год")).setSelectedIndex(24, true);
        ((ChoiceGroup) Phone.field("Месяц")).setSelectedIndex(1, true);
        Phone.press("ОК");
        assertTrue(Phone.current() instanceof IncomeList);

        RecordTable incomes = DraleTro.incomeTransactions;
        assertEquals(1, incomes.count);
        incomes.moveToFirst();
        DraleTro.incomeRecords.containsKey(incomes.getInt(1));
        assertEquals("Уроки", DraleTro.incomeRecords.getString(2));
        assertEquals(500.0, incomes.getDouble(5), 0);
        assertEquals(received.getTime().getTime(), incomes.getLong(4));
        assertEquals(2024, incomes.getInt(2));
        assertEquals(2, incomes.getInt(3));

        // Opening the form and going Back saves nothing, so the count stays at 1.
        Phone.choose("Уроки");
        Phone.press("Назад");
        assertTrue(Phone.current() instanceof IncomeList);
        assertEquals(1, incomes.count);
    }

    @Test
    public void deleteIsRefusedForAGroupWithItemsAnItemWithAnIncomeAndASourceOfAnExpense() throws Throwable {
        Phone.mark("Зарплата");
        Phone.press("Удалить");
        Phone.press("Да");
        assertEquals("Нельзя удалить папку с элементами.", Phone.message());
        Phone.press("Ок");

        Phone.choose("Зарплата");
        addRow("Премия");
        // Pressing ОК with the amount left as the form shows it still saves an income, which is
        // what makes the delete below refused.
        Phone.choose("Премия");
        Phone.press("ОК");
        Phone.mark("Премия");
        Phone.press("Удалить");
        Phone.press("Да");
        assertEquals("На элементе есть сумма.", Phone.message());
        Phone.press("Ок");

        // "Моя фирма" pays an expense
        Phone.press("Назад");
        Phone.press("Назад");
        Phone.choose("Расходы");
        Phone.choose("Одежда");
        // The expense item need not be a source itself; what counts is that Моя фирма pays for it.
        ExpenseTest.addItem("Куртка", "шт.", false);
        Phone.choose("Куртка");
        Phone.press(Phone.field("Источник расхода"), "Выбрать");
        Phone.choose("Доходы");
        Phone.choose("Моя фирма");
        Phone.press("ОК");
        Phone.press("Назад");
        Phone.press("Назад");
        Phone.choose("Доходы");
        Phone.choose("Зарплата");
        Phone.mark("Моя фирма");
        Phone.press("Удалить");
        Phone.press("Да");
        // An item used as an expense's source is refused with the same message as one with an
        // income, and stays listed.
        assertEquals("На элементе есть сумма.", Phone.message());
        Phone.press("Ок");
        assertEquals("Добавить элемент...\nМоя фирма\nПремия\n", Phone.rows());
    }
}
