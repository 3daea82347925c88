/*
 * Shows the reports menu and sends each choice to a report screen held in shared DraleTro fields.
 * Those screens are created on first use and reused afterwards. The balance entry computes its
 * figures here: it maps items to their parents, sums incomes and unplanned expenses into the
 * report's totals, then loads the report's top level. The custom-period entry builds a new
 * PeriodForm on every choice and fills in its dates from stored rows.
 */
package unnamed;

import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import draletro.DraleTro;

public final class ReportsMenu extends List implements CommandListener {
	private static Command backCommand = new Command("Назад", Command.BACK, 5);

	public ReportsMenu() {
		// An IMPLICIT list, so choosing an entry arrives as List.SELECT_COMMAND.
		super("Отчеты", List.IMPLICIT);
		addCommand(backCommand);
		setCommandListener(this);
		append("Остаток средств", null);
		append("Расходы", null);
		append("Доходы", null);
		append("Расходы (произвольный период)", null);
	}

	public final void commandAction(Command c, Displayable d) {
		// Events from any other displayable are ignored.
		if (d != this) {
			return;
		}
		if (c == backCommand) {
			DraleTro.display.setCurrent(DraleTro.mainMenu);
		} else if (c == List.SELECT_COMMAND) {
			switch (getSelectedIndex()) {
				case 0: {
					if (DraleTro.balanceReport == null) {
						DraleTro.balanceReport = new ReportList();
					}
					ReportList rep = DraleTro.balanceReport;
					// The report is cleared and shown before any data is read, so an error during
					// the load is displayed over it.
					rep.deleteAll();
					DraleTro.display.setCurrent(rep);
					try {
						RecordTable items = DraleTro.incomeRecords;
						RecordTable incomes = DraleTro.incomeTransactions;
						RecordTable expenses = DraleTro.expenseTransactions;
						Hashtable groupByItem = new Hashtable();
						if (items.moveToFirst()) {
							do {
								// Maps column 0 to column 1 only for rows where column 1 is
								// positive. Rows with zero or a negative value get no entry in the
								// map.
								int parentId = items.getInt(1);
								if (parentId > 0) {
									groupByItem.put(new Integer(items.getInt(0)),
											new Integer(items.getInt(1)));
								}
							} while (items.moveNext());
						}
						// Totals must be cleared first because the same report object keeps
						// accumulating on every visit.
						rep.totals.clear();
						if (incomes.moveToFirst()) {
							do {
								// Incomes add column 5 under their column 1 key, and expenses
								// subtract it under their column 2 key. For example, income 100
								// and an unplanned expense of 30 on the same key contribute 70.
								// Expenses with column 7 true are skipped.
								rep.addAmount(new Integer(incomes.getInt(1)), incomes.getDouble(5), groupByItem);
							} while (incomes.moveNext());
						}
						if (expenses.moveToFirst()) {
							do {
								boolean isPlanned = expenses.getBoolean(7);
								if (!isPlanned) {
									rep.addAmount(new Integer(expenses.getInt(2)),
											-expenses.getDouble(5), groupByItem);
								}
							} while (expenses.moveNext());
						}
						rep.loadLevel(0);
					} catch (Throwable ex) {
						DraleTro.errorHandler.showError(rep, ex);
					}
				}
				break;
				case 1: {
					if (DraleTro.expenseMonthlyReport == null) {
						DraleTro.expenseMonthlyReport = new MonthlyReportScreen();
					}
					MonthlyReportScreen rep = DraleTro.expenseMonthlyReport;
					rep.loadReport();
				}
				break;
				case 2: {
					if (DraleTro.monthlyReport == null) {
						DraleTro.monthlyReport = new MonthlyReportList();
					}
					MonthlyReportList rep = DraleTro.monthlyReport;
					rep.loadReport();
				}
				break;
				case 3: {
					PeriodForm form = new PeriodForm();
					DraleTro.display.setCurrent(form);
					try {
						if (form.periods.moveToFirst()) {
							for (;;) {
								// Each row whose column 2 names the start or end key sets that
								// date from the milliseconds in column 1. If several rows match,
								// the last one wins.
								if (form.periods.getString(2).equals(
										"FormReportSelectPeriodStart")) {
									form.fromDate.setDate(new Date(form.periods.getLong(1)));
								}
								if (form.periods.getString(2).equals("FormReportSelectPeriodEnd")) {
									form.toDate.setDate(new Date(form.periods.getLong(1)));
								}
								if (!form.periods.moveNext()) {
									break;
								}
							}
						}
					} catch (Throwable ex) {
						DraleTro.errorHandler.showError(form, ex);
					}
					break;
				}
			}
		}
	}
}
