/*
 * Tests the Service menu and the other main-menu entries of the DraleTro midlet by driving its
 * screens through the Phone helper: the password, month closing, the record store list, export to
 * a file, and the about and exit entries. Each test begins past the licence agreement, and
 * ReportTest's expense and income helpers seed the records. Assertions check the current screen,
 * alert texts, the contents of DraleTro's record tables and the bytes of the exported file.
 */
package draletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static draletro.ReportTest.day;
import static draletro.ReportTest.expense;
import static draletro.ReportTest.income;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

import unnamed.CloseMonthForm;
import unnamed.PasswordEntryForm;
import unnamed.RecordTable;

public class ServiceTest {

    /**
     * Runs before each test, so every test starts after an accepted licence.
     */
    @Before
    public void startBehindTheAgreement() throws Throwable {
        Phone.startAccepted();
    }

    /**
     * Opens Service, then Password, sets the first choice of the unlabelled group to on, types the
     * password and confirms. It then leaves through Exit and restarts, so callers see the screen
     * the saved setting leads to on the next start.
     */
    static void setPassword(boolean on, String password) throws Throwable {
        Phone.choose("Сервис");
        Phone.choose("Пароль");
        ((ChoiceGroup) Phone.field("")).setSelectedIndex(0, on);
        Phone.type("Пароль:", password);
        Phone.press("ОК");
        Phone.press("Назад");
        Phone.choose("Выход");
        Phone.restart();
    }

    @Test
    public void aPasswordSetInServiceIsAskedAtTheNextStart() throws Throwable {
        setPassword(true, "1234");
        // With "1234" saved, the restart stops at the password form; a wrong entry raises an alert
        // and returns to that same form.
        assertTrue(Phone.current() instanceof PasswordEntryForm);
        Phone.type("Пароль:", "1111");
        Phone.press("ОК");
        assertEquals("Неверный пароль.", Phone.message());
        Phone.press("Ок");
        assertTrue(Phone.current() instanceof PasswordEntryForm);
        Phone.type("Пароль:", "1234");
        Phone.press("ОК");
        assertEquals(DraleTro.mainMenu, Phone.current());

        // With the password switched off, the restart goes straight to the main menu.
        setPassword(false, "");
        assertEquals(DraleTro.mainMenu, Phone.current());
        setPassword(true, "1");
        // Cancelling the password form ends the midlet.
        Phone.press("Отмена");
        assertNull(DraleTro.app);
    }

    @Test
    public void closingAMonthMergesItsExpensesByItemSourceUnitAndFlag() throws Throwable {
        Phone.choose("Сервис");
        Phone.choose("Закрытие месяца");
        assertEquals("Закрытие месяца", Phone.current().getTitle());
        Phone.press("ОК");
        // With no expenses there is no year to choose, so confirming only raises this alert.
        assertEquals("Необходимо выбрать год.", Phone.message());
        Phone.press("Ок");
        Phone.press("Назад");

        // The March 2024 rows for 30 and 20 share the arguments 3, 2, false and are expected to
        // merge. The 4, true row stays separate, and the April 2024 and March 2023 rows lie
        // outside the chosen month.
        expense(3, 2, false, 30, day(2024, 3, 10, 12));
        expense(3, 2, false, 20, day(2024, 3, 5, 12));
        expense(3, 4, true, 7, day(2024, 3, 6, 12));
        expense(3, 2, false, 40, day(2024, 4, 1, 12));
        expense(3, 2, false, 5, day(2023, 3, 1, 12));
        Phone.choose("Закрытие месяца");
        ChoiceGroup years = (ChoiceGroup) Phone.field("Год");
        // Each distinct year appears once, newest first.
        assertEquals(2, years.size());
        assertEquals("2024", years.getString(0));
        assertEquals("2023", years.getString(1));
        ((ChoiceGroup) Phone.field("Месяц")).setSelectedIndex(2, true);
        // Month index 2 selects March, the month whose rows merge below.
        Phone.press("ОК");
        // Answering No leaves all five rows in place.
        Phone.press("Нет");
        assertTrue(Phone.current() instanceof CloseMonthForm);
        assertEquals(5, DraleTro.expenseTransactions.count);
        Phone.press("ОК");
        Phone.press("Да");
        assertEquals("Закрытие месяца успешно завершено.", Phone.message());
        Phone.press("Ок");
        assertTrue(Phone.current() instanceof CloseMonthForm);

        RecordTable rs = DraleTro.expenseTransactions;
        String rows = "";
        rs.moveToFirst();
        do {
            rows += rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getBoolean(7) + " " + rs.getDouble(5) + " "
                    + rs.getDouble(6) + " " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(rs.getLong(4))) + "\n";
        } while (rs.moveNext());
        // The merged row holds 30+20=50.0 in column 5 and 1.0+1.0=2.0 in column 6. It keeps the
        // earlier date, the 5th rather than the 10th.
        assertEquals("3 2 false 50.0 2.0 2024-03-05\n3 4 true 7.0 1.0 2024-03-06\n3 2 false 40.0 1.0 2024-04-01\n"
                + "3 2 false 5.0 1.0 2023-03-01\n", rows);
    }

    @Test
    public void recordStoresAreListedWithTheirCountAndSize() throws Throwable {
        Phone.choose("Сервис");
        Phone.choose("Хранилища записей");
        String stores = Phone.rows();
        // Choosing a store name from this list shows its record count and byte size.
        assertTrue(stores, stores.contains("rsprop\n") && stores.contains("rsnIncome\n") && stores.contains("rsnExpense\n"));
        Phone.choose("rsnUnit");
        assertTrue(Phone.rows(), Phone.rows().matches("records count 1\nsize \\d+\n"));
    }

    @Test
    public void exportWritesFiveSectionsToDriveA() throws Throwable {
        File drive = new File(System.getProperty("siemens.drive.a"));
        drive.mkdirs();
        // The folder is emptied so that the export is the only file in it.
        for (File old : drive.listFiles()) {
            old.delete();
        }
        expense(3, 2, false, 30, day(2024, 3, 31, 12));
        income(2, 1000, day(2024, 3, 1, 9), 2024, 3);
        SimpleDateFormat name = new SimpleDateFormat("yyMMddHHmmss");
        String before = name.format(new Date());
        Phone.choose("Экспорт");
        String after = name.format(new Date());

        File[] files = drive.listFiles();
        assertEquals(1, files.length);
        String written = files[0].getName();
        // Fixed-width yyMMddHHmmss names sort like the times they encode, so string comparison
        // bounds the name between the clock before and after the export.
        assertTrue(written, written.endsWith(".dat") && written.compareTo(before) >= 0 && written.compareTo(after + ".dat") <= 0);
        // Five sections, each closed by a blank CRLF line: expense items, income items, units,
        // expense transactions and income transactions.
        assertEquals("1\t0\tПродукты\t0\t0\t\r\n2\t1\tПрочие продукты\t0\t0\t\r\n3\t1\tХлеб\t0\t0\t\r\n"
                + "4\t1\tФрукты\t0\t0\t\r\n5\t0\tОдежда\t0\t0\t\r\n6\t0\tРазвлечения\t0\t0\t\r\n"
                + "7\t0\tПрочие расходы\t0\t0\t\r\n8\t7\tКарманные расходы\t0\t0\t\r\n\r\n"
                + "1\t0\tЗарплата\r\n2\t1\tМоя фирма\r\n\r\n"
                + "1\t[нет]\r\n2\tшт.\r\n3\tкг.\r\n4\tл.\r\n\r\n"
                + "1\t24.03.31\t3\t0\t2\t30.0\t1.0\t2\r\n\r\n"
                + "1\t2\t1000.0\t24.03.01\t2024\t3\r\n\r\n",
                new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aboutShowsTheVersionAndExitEndsTheMidlet() throws Throwable {
        Phone.choose("О программе");
        assertEquals("Версия: 1.0.0", ((Form) Phone.current()).get(1).getLabel());
        Phone.press("ОК");
        assertEquals(DraleTro.mainMenu, Phone.current());
        Phone.choose("Выход");
        assertNull(DraleTro.app);

        Phone.restart();
        // After a restart, the Exit command on the first screen also ends the midlet.
        Phone.press("Выход");
        assertNull(DraleTro.app);
    }
}
