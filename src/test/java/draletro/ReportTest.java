/*
 * Checks the transaction list, the balance report, the monthly expense and income reports and the
 * free-period expense report. It writes transactions straight into the record tables through
 * helpers that set the same columns as the input forms, so each test controls exact items,
 * sources, amounts and dates. Expected rows are derived from those seeded values and the catalogue
 * ids listed below.
 */
package draletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

import unnamed.ErrorAlert;
import unnamed.PeriodForm;
import unnamed.RecordTable;

/**
 * Seeded ids: incomes Зарплата 1 (group), Моя фирма 2; expenses Продукты 1 (group), Прочие
 * продукты 2, Хлеб 3, Фрукты 4, Одежда 5, Развлечения 6, Прочие расходы 7 (group), Карманные
 * расходы 8; units [нет] 1, шт. 2.
 */
public class ReportTest {

    /**
     * Each test starts from an empty phone, so the tables hold only the seeded catalogue plus what
     * the test writes.
     */
    @Before
    public void startBehindTheAgreement() throws Throwable {
        Phone.startAccepted();
    }

    /**
     * The month is taken 1-based and shifted to Calendar's 0-based one. clear() zeroes minutes'
     * smaller fields, so equal arguments give equal milliseconds in the local time zone.
     */
    static long day(int year, int month, int date, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, date, hour, 0);
        return calendar.getTime().getTime();
    }

    /** Saves an expense as ExpenseInputForm does. */
    static void expense(int item, int source, boolean sourceIsExpense, double amount, long date) throws Throwable {
        RecordTable rs = DraleTro.expenseTransactions;
        rs.addRow();
        rs.setLong(4, date);
        rs.setInt(1, item);
        rs.setBoolean(7, sourceIsExpense);
        rs.setInt(2, source);
        rs.setDouble(5, amount);
        rs.setDouble(6, 1);
        rs.setInt(3, 2);
        rs.commitEdit();
    }

    /** Saves an income as AmountForm does. */
    static void income(int item, double amount, long date, int year, int month) throws Throwable {
        RecordTable rs = DraleTro.incomeTransactions;
        rs.addRow();
        rs.setInt(1, item);
        rs.setDouble(5, amount);
        rs.setLong(4, date);
        rs.setInt(2, year);
        rs.setInt(3, month);
        rs.commitEdit();
    }

    @Test
    public void transactionsAreListedNewestFirstShownChangedAndDeleted() throws Throwable {
        expense(3, 2, false, 30, day(2024, 3, 31, 12));
        income(2, 1000, day(2024, 3, 1, 9), 2024, 3);
        expense(4, 2, false, 50, day(2024, 4, 1, 12));
        Phone.choose("Транзакции");
        // Rows run newest first by date, each as date, Р for an expense or Д for an income, then
        // the amount.
        assertEquals("24.04.01 Р 50.0\n24.03.31 Р 30.0\n24.03.01 Д 1000.0\n", Phone.rows());

        Phone.choose("24.03.31");
        // Source 2 is Моя фирма, item 3 is Хлеб and unit 2 is шт.; an income has no source row but
        // does show its period.
        assertEquals("Тип: расход\nИсточник:Моя фирма\nСтатья: Хлеб\nСумма: 30.0\nКол-во: 1.0\nЕд.изм.: шт.\n"
                + "Дата: 24.03.31\n", Phone.rows());
        Phone.press("Назад");
        Phone.choose("24.03.01");
        assertEquals("Тип: доход\nСтатья: Моя фирма\nСумма: 1000.0\nДата: 24.03.01\nПериод: 2024.3\n", Phone.rows());
        Phone.press("Назад");

        Phone.mark("24.03.31");
        Phone.press("Изменить сумму");
        ((TextBox) Phone.current()).setString("-");
        Phone.press("Ок");
        // An unparsable amount shows the alert and leaves the stored amount as it was.
        assertTrue(Phone.current() instanceof ErrorAlert);
        Phone.press("Ок");
        Phone.mark("24.03.31");
        Phone.press("Изменить сумму");
        ((TextBox) Phone.current()).setString("35");
        Phone.press("Ок");
        assertEquals("24.04.01 Р 50.0\n24.03.31 Р 35.0\n24.03.01 Д 1000.0\n", Phone.rows());
        DraleTro.expenseTransactions.moveToFirst();
        assertEquals(35.0, DraleTro.expenseTransactions.getDouble(5), 0);

        Phone.mark("24.04.01");
        Phone.press("Удалить");
        // Answering Нет keeps the row, so the count stays 2.
        Phone.press("Нет");
        assertEquals(2, DraleTro.expenseTransactions.count);
        Phone.mark("24.04.01");
        Phone.press("Удалить");
        Phone.press("Да");
        assertEquals("24.03.31 Р 35.0\n24.03.01 Д 1000.0\n", Phone.rows());
        assertEquals(1, DraleTro.expenseTransactions.count);
    }

    @Test
    public void balanceIsIncomesLessExpensesPaidFromIncomeItems() throws Throwable {
        // Balance: 1000 income on Моя фирма less the 300 it paid is 700. The 50 whose source is
        // expense item 3 is not taken off any income item.
        income(2, 1000, day(2024, 3, 1, 9), 2024, 3);
        expense(3, 2, false, 300, day(2024, 3, 2, 9));
        expense(8, 3, true, 50, day(2024, 3, 3, 9));
        Phone.choose("Отчеты");
        Phone.choose("Остаток средств");
        assertEquals("Итого:  700.0\nЗарплата 700.0\n", Phone.rows());
        Phone.choose("Зарплата");
        assertEquals("Моя фирма 700.0\n", Phone.rows());
        Phone.press("Назад");
        assertEquals("Итого:  700.0\nЗарплата 700.0\n", Phone.rows());
        Phone.press("Назад");

        // an expense saved with no source chosen
        expense(4, 0, false, 10, day(2024, 3, 4, 9));
        Phone.choose("Остаток средств");
        assertEquals("Не найдена группа для элемента", Phone.message());
    }

    @Test
    public void expensesByMonthOpenCategoryTotalsFoldersItemsAndTransactions() throws Throwable {
        expense(3, 2, false, 30, day(2024, 3, 31, 12));
        expense(8, 3, true, 100, day(2024, 3, 10, 12));
        expense(4, 2, false, 20, day(2024, 5, 1, 10));
        Phone.choose("Отчеты");
        Phone.choose("Расходы");
        // The year row and the month rows count only expenses paid from income items: 30 in March
        // plus 20 in May is 50. The 100 paid from Хлеб is left out of them.
        assertEquals("2024 50.0\nЯнв\nФев\nМрт 30.0\nАпр\nМай 20.0\nИюн\nИюл\nАвг\nСен\nОкт\nНоя\nДек\n", Phone.rows());

        Phone.choose("Мрт");
        // Per category, an item that pays an expense loses that amount: Продукты shows 30 less the
        // 100 Хлеб paid, giving -70. Names are cut to nine characters.
        assertEquals("Продукты -70.0\nПрочие ра 100.0\n", Phone.rows());
        Phone.choose("Продукты");
        assertEquals("Хлеб -70.0\n", Phone.rows());
        Phone.choose("Хлеб");
        // An item's transactions include both those on it and those it paid for.
        assertEquals("24.03.31 Р 30.0\n24.03.10 Р 100.0\n", Phone.rows());
        Phone.press("Назад");
        assertEquals("Хлеб -70.0\n", Phone.rows());
        Phone.press("Назад");
        assertEquals("Продукты -70.0\nПрочие ра 100.0\n", Phone.rows());
        Phone.press("Назад");

        Phone.choose("Апр");
        // A month with no expenses opens an empty list.
        assertEquals("", Phone.rows());
        Phone.press("Назад");
        Phone.choose("2024");
        // Over the year Продукты is 30 + 20 - 100 = -50.
        assertEquals("Продукты -50.0\nПрочие ра 100.0\n", Phone.rows());

        // an expense saved with no source chosen is taken off item 0, which has no folder
        Phone.press("Назад");
        Phone.press("Назад");
        // A source of 0 marked as an expense item is taken off a row named Не найден, while the
        // 4.35 is still added to Продукты.
        expense(4, 0, true, 4.35, day(2024, 6, 1, 12));
        Phone.choose("Расходы");
        Phone.choose("Июн");
        assertEquals("Не найден -4.35\nПродукты 4.35\n", Phone.rows());
        Phone.choose("Не найден");
        assertEquals("Не найден -4.35\n", Phone.rows());
    }

    @Test
    public void incomesByPeriodOpenIncomeTotalsItemsAndTransactions() throws Throwable {
        income(2, 1000, day(2024, 4, 2, 9), 2024, 3);
        income(2, 200, day(2024, 4, 20, 9), 2024, 4);
        Phone.choose("Отчеты");
        Phone.choose("Доходы");
        // Incomes are placed by their period month, so the 1000 dated in April counts under March.
        assertEquals("2024 1200.0\nЯнв\nФев\nМрт 1000.0\nАпр 200.0\nМай\nИюн\nИюл\nАвг\nСен\nОкт\nНоя\nДек\n", Phone.rows());
        Phone.choose("Мрт");
        assertEquals("2024 Март", Phone.current().getTitle());
        assertEquals("Зарплата 1000.0\n", Phone.rows());
        Phone.choose("Зарплата");
        assertEquals("Моя фирма 1000.0\n", Phone.rows());
        Phone.choose("Моя фирма");
        assertEquals("24.04.02 Д 1000.0\n", Phone.rows());
        Phone.press("Назад");
        assertEquals("Моя фирма 1000.0\n", Phone.rows());
        Phone.press("Назад");
        Phone.press("Назад");
        Phone.choose("2024");
        assertEquals("Зарплата 1200.0\n", Phone.rows());
    }

    @Test
    public void aPeriodIsCheckedOpensCategoryTotalsAndIsOfferedAgain() throws Throwable {
        expense(3, 2, false, 30, day(2024, 3, 20, 12));
        expense(3, 2, false, 40, day(2024, 4, 1, 12));
        Phone.choose("Отчеты");
        Phone.choose("Расходы (произвольный период)");
        Phone.date(0).setDate(new Date(day(2024, 3, 15, 0)));
        Phone.date(1).setDate(new Date(day(2024, 3, 1, 0)));
        Phone.press("Ок");
        // A start after the end is refused, and the alert's Ок returns to the period form.
        assertEquals("Дата начала периода больше даты конца.", Phone.message());
        Phone.press("Ок");
        assertTrue(Phone.current() instanceof PeriodForm);

        Phone.date(1).setDate(new Date(day(2024, 3, 31, 0)));
        Phone.press("Ок");
        // Only the 30 dated within 15–31 March is counted; the 40 on 1 April is not.
        assertEquals("24.03.15 - 24.03.31", Phone.current().getTitle());
        assertEquals("Продукты 30.0\n", Phone.rows());
        Phone.press("Назад");
        Phone.press("Назад");
        Phone.choose("Расходы (произвольный период)");
        assertEquals(day(2024, 3, 15, 0), Phone.date(0).getDate().getTime());
        // The end date comes back moved to the last millisecond of its day: 86399999 is 24 × 3600
        // × 1000 − 1, so the whole end day falls inside the period.
        assertEquals(day(2024, 3, 31, 0) + 86399999, Phone.date(1).getDate().getTime());
    }
}
