/*
 * Tests the first start of the midlet: the licence form, the default data seeded after acceptance,
 * and the SettingsStore value that lets the next start skip the agreement. Declining instead ends
 * the midlet and keeps the value at 0.
 */
package draletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.LicenseForm;
import unnamed.SettingsStore;

public class StartTest {

    @Test
    public void firstStartSeedsTablesAndAcceptedLicenceIsRemembered() throws Throwable {
        Phone.start();
        assertTrue(Phone.current() instanceof LicenseForm);
        Phone.press("Да");
        assertEquals(DraleTro.mainMenu, Phone.current());

        String units = "";
        // Reads column 1 of each unit row. The moveToFirst guard skips the loop when the table is
        // empty.
        if (DraleTro.unitRecords.moveToFirst()) {
            do {
                units += DraleTro.unitRecords.getString(1) + ";";
            } while (DraleTro.unitRecords.moveNext());
        }
        assertEquals("[нет];шт.;кг.;л.;", units);
        Phone.choose("Доходы");
        assertEquals("Добавить группу...\nЗарплата\n", Phone.rows());
        Phone.choose("Зарплата");
        assertEquals("Добавить элемент...\nМоя фирма\n", Phone.rows());
        Phone.press("Назад");
        Phone.press("Назад");
        Phone.choose("Расходы");
        // Only the top-level expense groups appear, in alphabetical order after the add entry, so
        // child items such as the bread entry are absent.
        assertEquals("Добавить группу...\nОдежда\nПродукты\nПрочие расходы\nРазвлечения\n", Phone.rows());

        assertTrue("the next start skips the agreement", new SettingsStore().licenseState > 0);
    }

    @Test
    public void decliningTheLicenceEndsTheMidlet() throws Throwable {
        Phone.start();
        Phone.press("Нет");
        assertNull(DraleTro.app);
        assertEquals("the agreement is asked again", 0, new SettingsStore().licenseState);
    }
}
