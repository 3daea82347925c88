/*
 * Drives the expense catalogue the way a user does, through Phone. It covers adding and renaming
 * groups and items, editing and deleting an item, refusing deletes, and saving expenses with a
 * chosen source. Each test starts on an empty phone with the agreement accepted and the expense
 * list open. Results are checked both in the rows shown and in DraleTro's record tables, by column
 * number.
 */
package draletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

import unnamed.ErrorAlert;
import unnamed.ExpenseInputForm;
import unnamed.ExpenseListScreen;
import unnamed.RecordTable;

public class ExpenseTest {

    @Before
    public void startBehindTheAgreement() throws Throwable {
        Phone.startAccepted();
        Phone.choose("Расходы");
    }

    /** Adds an item to the open group through CategoryEditForm. */
    static void addItem(String name, String unit, boolean source) throws Throwable {
        // The unit is matched by its exact label; if none matches, the popup keeps the unit it
        // already had. The unlabelled choice group is the form's single "may be a source" box.
        Phone.choose("Добавить элемент...");
        Phone.type("Наименование", name);
        ChoiceGroup units = (ChoiceGroup) Phone.field("Единица измерения");
        for (int i = 0; i < units.size(); i++) {
            if (units.getString(i).equals(unit)) {
                units.setSelectedIndex(i, true);
            }
        }
        ((ChoiceGroup) Phone.field("")).setSelectedIndex(0, source);
        Phone.press("ОК");
    }

    @Test
    public void groupsAndItemsAreAddedRenamedEditedAndDeleted() throws Throwable {
        // Group names come from a TextBox whose confirm label is "Ок", unlike the "ОК" on the item
        // form; Phone.press needs the label exactly.
        Phone.choose("Добавить группу...");
        ((TextBox) Phone.current()).setString("Авто");
        Phone.press("Ок");
        Phone.mark("Авто");
        Phone.press("Редактировать");
        ((TextBox) Phone.current()).setString("Машина");
        Phone.press("Ок");
        // The add row stays first and the renamed group takes its place among the others, sorted
        // by name.
        assertEquals("Добавить группу...\nМашина\nОдежда\nПродукты\nПрочие расходы\nРазвлечения\n", Phone.rows());

        Phone.choose("Машина");
        addItem("Бензин", "л.", true);
        assertEquals("Добавить элемент...\nБензин\n", Phone.rows());
        Phone.mark("Бензин");
        Phone.press("Редактировать");
        assertEquals("Бензин", ((TextField) Phone.field("Наименование")).getString());
        ChoiceGroup units = (ChoiceGroup) Phone.field("Единица измерения");
        assertEquals("л.", units.getString(units.getSelectedIndex()));
        assertTrue(((ChoiceGroup) Phone.field("")).isSelected(0));
        Phone.type("Наименование", "Топливо");
        // The unit choices follow the unit table's order, so index 1 is its second row, which the
        // check of column 2 below expects to have id 2.
        units.setSelectedIndex(1, true);
        ((ChoiceGroup) Phone.field("")).setSelectedIndex(0, false);
        Phone.press("ОК");
        assertEquals("Добавить элемент...\nТопливо\n", Phone.rows());
        RecordTable expenses = DraleTro.expenseRecords;
        // The count is taken first, so the delete can be shown to remove exactly one row.
        int before = expenses.count;
        assertTrue(expenses.moveToFirst());
        // Scans by the name in column 4 and relies on the renamed row being present.
        while (!expenses.getString(4).equals("Топливо")) {
            expenses.moveNext();
        }
        assertEquals(2, expenses.getInt(2));
        assertFalse(expenses.getBoolean(3));

        Phone.mark("Топливо");
        Phone.press("Удалить");
        Phone.press("Да");
        assertEquals("Добавить элемент...\n", Phone.rows());
        assertEquals(before - 1, expenses.count);
    }

    @Test
    public void deleteIsRefusedForAGroupWithItemsAndAnItemWithAnAmount() throws Throwable {
        // A group that still holds items is refused with a message, and Ок dismisses the alert.
        Phone.mark("Продукты");
        Phone.press("Удалить");
        Phone.press("Да");
        assertEquals("Нельзя удалить папку с элементами.", Phone.message());
        Phone.press("Ок");

        Phone.choose("Продукты");
        Phone.choose("Хлеб");
        // Saving an amount on Хлеб gives it a transaction, so its delete is refused and the list
        // is left unchanged.
        Phone.type("Сумма", "30");
        Phone.press("ОК");
        Phone.mark("Хлеб");
        Phone.press("Удалить");
        Phone.press("Да");
        assertEquals("На элементе есть сумма.", Phone.message());
        Phone.press("Ок");
        assertEquals("Добавить элемент...\nПрочие продукты\nФрукты\nХлеб\n", Phone.rows());
    }

    @Test
    public void anExpenseIsSavedAndItsSourceRememberedForTheItem() throws Throwable {
        Phone.choose("Одежда");
        // Обувь is not marked as a source, so it must not appear under Расходы when a source is
        // picked later, while Копилка is marked and does.
        addItem("Обувь", "шт.", false);
        Phone.press("Назад");
        Phone.choose("Прочие расходы");
        addItem("Копилка", "[нет]", true);
        Phone.choose("Карманные расходы");
        ExpenseInputForm form = DraleTro.expenseInputForm;
        assertEquals(form, Phone.current());
        // The source field carries its own item command, "Выбрать", which opens the two-level
        // source list.
        Phone.press(Phone.field("Источник расхода"), "Выбрать");
        assertEquals("Доходы\nРасходы\n", Phone.rows());
        Phone.choose("Доходы");
        // Only income rows that have a parent are listed, so the group Зарплата is left out.
        assertEquals("Моя фирма\n", Phone.rows());
        Phone.choose("Моя фирма");
        assertEquals(form, Phone.current());
        assertEquals("Моя фирма", ((TextField) Phone.field("Источник расхода")).getString());
        Phone.type("Сумма", "150.5");
        Phone.type("Количество", "2");
        ((ChoiceGroup) Phone.field("Единица измерения")).setSelectedIndex(2, true);
        Phone.date(0).setDate(new Date(1700000000000L));
        Phone.press("ОК");
        assertTrue(Phone.current() instanceof ExpenseListScreen);

        RecordTable transactions = DraleTro.expenseTransactions;
        // Transaction columns: 1 item, 2 source id, 3 unit id, 4 date, 5 amount, 6 quantity, 7
        // whether the source is an expense item. Unit index 2 is stored as id 3.
        assertEquals(1, transactions.count);
        transactions.moveToFirst();
        int item = transactions.getInt(1);
        assertFalse(transactions.getBoolean(7));
        assertEquals(2, transactions.getInt(2));
        assertEquals(150.5, transactions.getDouble(5), 0);
        assertEquals(2.0, transactions.getDouble(6), 0);
        assertEquals(3, transactions.getInt(3));
        assertEquals(1700000000000L, transactions.getLong(4));

        // a second expense on the item shows the source used, and a changed source is kept
        Phone.choose("Карманные расходы");
        // The form fills in the source last used for the item.
        assertEquals("Моя фирма", ((TextField) Phone.field("Источник расхода")).getString());
        Phone.press(Phone.field("Источник расхода"), "Выбрать");
        Phone.choose("Расходы");
        assertEquals("Копилка\n", Phone.rows());
        Phone.choose("Копилка");
        Phone.type("Сумма", "10");
        Phone.press("ОК");
        assertEquals(2, transactions.count);
        // Two expenses on one item leave a single source row, so the remembered source is updated
        // rather than added.
        assertEquals(1, DraleTro.sourceRecords.count);
        transactions.moveToFirst();
        transactions.moveNext();
        assertEquals(item, transactions.getInt(1));
        assertTrue(transactions.getBoolean(7));
        Phone.choose("Карманные расходы");
        assertEquals("Копилка", ((TextField) Phone.field("Источник расхода")).getString());

        // "-" is not a number: an ErrorAlert comes up, its Ок returns to the same form, and no row
        // is written until a valid amount is typed.
        Phone.type("Сумма", "-");
        Phone.press("ОК");
        assertTrue(Phone.current() instanceof ErrorAlert);
        Phone.press("Ок");
        assertEquals(form, Phone.current());
        assertEquals(2, transactions.count);
        Phone.type("Сумма", "12");
        Phone.press("ОК");
        assertTrue(Phone.current() instanceof ExpenseListScreen);
        assertEquals(3, transactions.count);
    }
}
