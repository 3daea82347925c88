/*
 * Starts the application and holds its shared state in static fields: the display, the screens and
 * seven record tables that other classes reach through this class. startApp runs its setup only
 * once. It builds the settings, alerts and main menu, opens the tables and seeds default units and
 * income and expense items on first launch. It then shows the password form, the main menu or the
 * license form. The static helpers create menus and the transaction list on first use, check
 * whether an income or expense item may be deleted by scanning the tables, and sort a list of
 * titles together with their ids.
 */
package draletro;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ErrorAlert;
import unnamed.ExpenseInputForm;
import unnamed.ExpenseListScreen;
import unnamed.IncomeList;
import unnamed.LicenseForm;
import unnamed.MainMenu;
import unnamed.MessageAlert;
import unnamed.MonthlyReportList;
import unnamed.MonthlyReportScreen;
import unnamed.PasswordEntryForm;
import unnamed.RecordTable;
import unnamed.ReportList;
import unnamed.ReportsMenu;
import unnamed.ServiceMenu;
import unnamed.SettingsStore;
import unnamed.TransactionListScreen;

public class DraleTro extends MIDlet {

    /**
     * Set to this instance at startup and cleared in destroyApp; null until startApp has run.
     */
    public static DraleTro app = null;
    public static Display display = null;

    public static MainMenu mainMenu = null;
    private static LicenseForm licenseForm = null;
    public static ErrorAlert errorHandler = null;

    public static IncomeList incomeScreen = null;
    public static ExpenseListScreen expenseScreen = null;
    public static ExpenseInputForm expenseInputForm = null;
    public static MessageAlert messageAlert = null;
    public static TransactionListScreen transactionList = null;
    private static ReportsMenu reportsMenu = null;
    public static MonthlyReportScreen expenseMonthlyReport = null;
    public static MonthlyReportList monthlyReport = null;
    public static ReportList balanceReport = null;

    public static SettingsStore settings = null;

    /**
     * The seven tables are opened in startApp and shared by every screen, so a scan with
     * moveToFirst and moveNext by one caller moves the position that every other user of that
     * table reads from.
     */
    public static RecordTable incomeRecords = null;
    public static RecordTable expenseRecords = null;
    public static RecordTable incomeTransactions = null;
    public static RecordTable expenseTransactions = null;
    public static RecordTable unitRecords = null;
    public static RecordTable sourceRecords = null;
    public static RecordTable optionRecords = null;

    private static ServiceMenu serviceMenu = null;

    /**
     * Guards startApp so its setup runs once, even though the platform may call startApp again
     * after pauseApp.
     */
    private boolean firstStart = true;

    public DraleTro() {}

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        notifyDestroyed();
        app = null;
    }

    protected void pauseApp() {}

    protected void startApp() throws MIDletStateChangeException {
        if (!firstStart) return;
        firstStart = false;
        app = this;
        display = Display.getDisplay(this);

        try {
            // The settings, error alert and main menu are built before the tables because the
            // catch blocks below report through errorHandler and return to mainMenu.
            settings = new SettingsStore();
            errorHandler = new ErrorAlert("Ошибка");
            messageAlert = new MessageAlert();
            mainMenu = new MainMenu();

            int[] handleWidths = new int[] {64};

            incomeRecords = new RecordTable("rsnIncome", 1, 0, 0, 0, handleWidths);
            expenseRecords = new RecordTable("rsnExpense", 2, 0, 0, 1, handleWidths);
            incomeTransactions = new RecordTable("rsnATIncome", 3, 1, 1, 0, null);
            expenseTransactions = new RecordTable("rsnATExpense", 3, 1, 2, 1, null);
            unitRecords = new RecordTable("rsnUnit", 0, 0, 0, 0, handleWidths);
            sourceRecords = new RecordTable("rsnLastSource", 2, 0, 0, 1, null);

            int[] descriptionWidths = new int[] {32};

            optionRecords = new RecordTable("rsnOptionsLong", 0, 1, 0, 0, descriptionWidths);

            // Default rows are written only on first launch; each row is added, filled and
            // committed before the next addRow.
            if (settings.firstLaunch) {
                try {
                    // Unit names go in column 1.
                    unitRecords.addRow();
                    unitRecords.setString(1, "[нет]");
                    unitRecords.commitEdit();
                    unitRecords.addRow();
                    unitRecords.setString(1, "шт.");
                    unitRecords.commitEdit();
                    unitRecords.addRow();
                    unitRecords.setString(1, "кг.");
                    unitRecords.commitEdit();
                    unitRecords.addRow();
                    unitRecords.setString(1, "л.");
                    unitRecords.commitEdit();

                    // The value returned by addRow is kept and stored in column 1 of the next
                    // income item as its parent; 0 in column 1 marks a top-level item.
                    int salaryRow = incomeRecords.addRow();
                    incomeRecords.setString(2, "Зарплата");
                    incomeRecords.setInt(1, 0);
                    incomeRecords.commitEdit();
                    incomeRecords.addRow();
                    incomeRecords.setString(2, "Моя фирма");
                    incomeRecords.setInt(1, salaryRow);
                    incomeRecords.commitEdit();

                    // Expense items keep their name in column 4 and their parent in column 1;
                    // foodRow becomes the parent of the next three items, and every seeded expense
                    // row sets column 2 to 0 and column 3 to false.
                    int foodRow = expenseRecords.addRow();
                    expenseRecords.setString(4, "Продукты");
                    expenseRecords.setInt(1, 0);
                    expenseRecords.setInt(2, 0);
                    expenseRecords.setBoolean(3, false);
                    expenseRecords.commitEdit();
                    expenseRecords.addRow();
                    expenseRecords.setString(4, "Прочие продукты");
                    expenseRecords.setInt(1, foodRow);
                    expenseRecords.setInt(2, 0);
                    expenseRecords.setBoolean(3, false);
                    expenseRecords.commitEdit();
                    expenseRecords.addRow();
                    expenseRecords.setString(4, "Хлеб");
                    expenseRecords.setInt(1, foodRow);
                    expenseRecords.setInt(2, 0);
                    expenseRecords.setBoolean(3, false);
                    expenseRecords.commitEdit();
                    expenseRecords.addRow();
                    expenseRecords.setString(4, "Фрукты");
                    expenseRecords.setInt(1, foodRow);
                    expenseRecords.setInt(2, 0);
                    expenseRecords.setBoolean(3, false);
                    expenseRecords.commitEdit();

                    expenseRecords.addRow();
                    expenseRecords.setString(4, "Одежда");
                    expenseRecords.setInt(1, 0);
                    expenseRecords.setInt(2, 0);
                    expenseRecords.setBoolean(3, false);
                    expenseRecords.commitEdit();
                    expenseRecords.addRow();
                    expenseRecords.setString(4, "Развлечения");
                    expenseRecords.setInt(1, 0);
                    expenseRecords.setInt(2, 0);
                    expenseRecords.setBoolean(3, false);
                    expenseRecords.commitEdit();

                    // otherRow becomes the parent of the last seeded expense item.
                    int otherRow = expenseRecords.addRow();
                    expenseRecords.setString(4, "Прочие расходы");
                    expenseRecords.setInt(1, 0);
                    expenseRecords.setInt(2, 0);
                    expenseRecords.setBoolean(3, false);
                    expenseRecords.commitEdit();

                    expenseRecords.addRow();
                    expenseRecords.setString(4, "Карманные расходы");
                    expenseRecords.setInt(1, otherRow);
                    expenseRecords.setInt(2, 0);
                    expenseRecords.setBoolean(3, false);
                    expenseRecords.commitEdit();
                } catch (Throwable e) {
                    errorHandler.showError(mainMenu, e);
                }
            }

            // These screens are created only after any seed rows have been committed.
            incomeScreen = new IncomeList(incomeRecords);
            expenseScreen = new ExpenseListScreen(expenseRecords, unitRecords);
            expenseInputForm = new ExpenseInputForm();

            // Any positive licenseState skips the license form; the password form comes first when
            // the settings require it, otherwise the main menu is shown.
            if (settings.licenseState > 0 ? true : false) {
                if (settings.needPassword) {
                    PasswordEntryForm passwordEntry = new PasswordEntryForm();
                    display.setCurrent(passwordEntry);
                } else {
                    display.setCurrent(mainMenu);
                }
                return;
            }

            // The license form is created at most once and kept in a static field.
            if (licenseForm == null) {
                licenseForm = new LicenseForm();
            }
            display.setCurrent(licenseForm);

        } catch (Throwable e) {
            // If the failure happened before errorHandler or mainMenu was assigned, nothing is
            // shown and the error is dropped.
            if (errorHandler != null && mainMenu != null) {
                errorHandler.showError(mainMenu, e);
            }
        }
    }

    /**
     * The service menu is built on first use and reused afterwards.
     */
    public static void showServiceMenu() {
        if (serviceMenu == null) {
            serviceMenu = new ServiceMenu();
        }
        display.setCurrent(serviceMenu);
    }

    /**
     * Uses the same lazy creation as the service menu; the single ReportsMenu instance is kept for
     * later calls.
     */
    public static void showReportsMenu() {
        if (reportsMenu == null) {
            reportsMenu = new ReportsMenu();
        }
        display.setCurrent(reportsMenu);
    }

    /**
     * One TransactionListScreen is shared by all callers and reloaded on every call; load receives
     * the screen to return to and the filter values. CategoryTotalsList passes 0 for year and
     * month together with a date range and an item id.
     */
    public static void showTransactions(Displayable returnTo, int year, int month, long startDate, long endDate, int groupId) {
        if (transactionList == null) {
            transactionList = new TransactionListScreen();
        }
        transactionList.load(returnTo, year, month, startDate, endDate, groupId);
    }

    /**
     * Returns the reason expense item id cannot be deleted, or an empty string when no reason is
     * found. Only top-level rows (column 1 equal to 0) are checked for children, and then every
     * expense transaction is scanned. These scans move the cursors of the shared tables, so
     * callers must reposition them afterwards. A check that fails is shown, and its error is
     * returned as the reason.
     */
    public static String getExpenseDeleteError(Displayable owner, int id) {
        try {
            // getInt(1) right after containsKey reads the parent of the row just found.
            if (expenseRecords.containsKey(id)) {
                int parentId = expenseRecords.getInt(1);
                if (parentId == 0 && expenseRecords.moveToFirst()) {
                    do {
                        if (expenseRecords.getInt(1) == id) {
                            return "Нельзя удалить папку с элементами.";
                        }
                    } while (expenseRecords.moveNext());
                }
            }
            // Column 1 of a transaction holds the expense item it is booked to; when column 7 is
            // true, column 2 also holds an expense item, so either reference blocks deletion.
            if (expenseTransactions.moveToFirst()) {
                do {
                    if (expenseTransactions.getInt(1) == id) {
                        return "На элементе есть сумма.";
                    }
                    if (expenseTransactions.getBoolean(7) &&
                        expenseTransactions.getInt(2) == id) {
                        return "На элементе есть сумма.";
                    }
                } while (expenseTransactions.moveNext());
            }
        } catch (Throwable e) {
            errorHandler.showError(owner, e);
            return e.toString();
        }
        return "";
    }

    /**
     * Runs the same kind of check for an income item id, with the same messages. It first checks
     * for an income folder with children, then for expense transactions whose column 7 is false
     * and whose column 2 equals id, then for income transactions whose column 1 equals id. The
     * scans move the cursors of all three tables. A failing check is shown over owner and its
     * error text is returned, and an empty string means no reason was found.
     */
    public static String getIncomeDeleteError(Displayable owner, int id) {
        try {
            if (incomeRecords.containsKey(id)) {
                int parentId = incomeRecords.getInt(1);
                if (parentId == 0 && incomeRecords.moveToFirst()) {
                    do {
                        if (incomeRecords.getInt(1) == id) {
                            return "Нельзя удалить папку с элементами.";
                        }
                    } while (incomeRecords.moveNext());
                }
            }
            if (expenseTransactions.moveToFirst()) {
                do {
                    // With column 7 false, column 2 of an expense transaction refers to an income
                    // item, the opposite of the case checked for expense items.
                    if (!expenseTransactions.getBoolean(7) &&
                        expenseTransactions.getInt(2) == id) {
                        return "На элементе есть сумма.";
                    }
                } while (expenseTransactions.moveNext());
            }
            if (incomeTransactions.moveToFirst()) {
                do {
                    if (incomeTransactions.getInt(1) == id) {
                        return "На элементе есть сумма.";
                    }
                } while (incomeTransactions.moveNext());
            }
        } catch (Throwable e) {
            errorHandler.showError(owner, e);
            return e.toString();
        }
        return "";
    }

    /**
     * Sorts titles ascending by String.compareTo, which orders by character codes rather than by
     * locale, and swaps ids at the same positions so each id stays paired with its title. Both
     * vectors are changed in place and must be the same length, holding String and Integer
     * elements. Each outer position is compared with every later one and swapped whenever it is
     * greater, so after the inner loop it holds the smallest remaining title. Example: titles [b,
     * a] with ids [7, 3] become [a, b] with [3, 7]. Empty or single-element vectors are left
     * unchanged.
     */
    public static void sortByName(Vector titles, Vector ids) {
        int outer = 0;
        while (outer < titles.size() - 1) {
            int inner = outer + 1;
            while (inner < titles.size()) {
                // Both titles are read again on every pass because a swap changes the one at
                // outer.
                String current = (String) titles.elementAt(outer);
                String next = (String) titles.elementAt(inner);
                if (current.compareTo(next) > 0) {
                    titles.setElementAt(current, inner);
                    titles.setElementAt(next, outer);
                    Integer idCurrent = (Integer) ids.elementAt(outer);
                    ids.setElementAt(ids.elementAt(inner), outer);
                    ids.setElementAt(idCurrent, inner);
                }
                inner++;
            }
            outer++;
        }
    }
}
