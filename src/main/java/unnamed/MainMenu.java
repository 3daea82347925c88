/*
 * Top-level menu that sends each list position to a screen. For the export entry it writes all
 * stored tables to a tab-separated text file. The export walks expense rows, income rows, units,
 * expense transactions and income transactions in that order, and each section is followed by an
 * empty line. Both the exit command and the last list row call exitApp.
 */
package unnamed;

import com.siemens.mp.io.File;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDletStateChangeException;

import draletro.DraleTro;

public final class MainMenu
	extends List 
	implements CommandListener
{
	// commands
	private static final Command exitCommand = new Command("Выход", Command.EXIT, 1);
	
	// managed dialogs
	private AboutForm						aboutScreen = null;
	
	public MainMenu()
	{
		super("Меню", List.IMPLICIT);
		
		// The switch in commandAction depends on this order: positions 0 to 7 match these appends.
		append("Расходы", null);
		append("Доходы", null);
		append("Транзакции", null);
		append("Отчеты", null);
		append("Экспорт", null);
		append("Сервис", null);
		append("О программе", null);
		append("Выход", null);

		addCommand(exitCommand);
		setCommandListener(this);
	}

	/**
	 * destroyApp is called with true; a MIDletStateChangeException is shown over the menu.
	 */
	private void exitApp()
	{
		try
		{
			DraleTro.app.destroyApp(true);
		}
		catch (MIDletStateChangeException e)
		{
			DraleTro.errorHandler.showError(this, e);
		}
	}

	public final void commandAction(Command command, Displayable item)
	{
		if (item == this)
		{
			if (command == SELECT_COMMAND)
				switch(getSelectedIndex())
				{
					case 0:
						// The expense screen always reopens at the top level, since loadItems(0)
						// resets its mode.
						ExpenseListScreen expenses = DraleTro.expenseScreen;
						expenses.loadItems(0);
						DraleTro.display.setCurrent(expenses);
						break;
						
					case 1:
						// The income screen is shown first and then reloaded for the group held in
						// its groupId field.
						IncomeList incomes = DraleTro.incomeScreen;
						DraleTro.display.setCurrent(incomes);
						incomes.loadItems(incomes.groupId);
						break;
						
					case 2:
						DraleTro.showTransactions(this, 0, 0, 0L, 0L, 0);
						break;
						
					case 3:
						DraleTro.showReportsMenu();
						break;
						
					case 4:
						// A new writer is made for each export and is given its file and
						// descriptor below.
						TextFileWriter fileWriter = new TextFileWriter();
						
						try
						{
							// export file is named after the current date and time
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(new Date());
							// Calendar.MONTH counts from 0, so 1 is added; HOUR_OF_DAY is the
							// 24-hour value.
							String fileName = "a:/" + TextFileWriter.twoDigits(calendar.get(Calendar.YEAR) - 2000)
								+ TextFileWriter.twoDigits(calendar.get(Calendar.MONTH) + 1)
								+ TextFileWriter.twoDigits(calendar.get(Calendar.DATE))
								+ TextFileWriter.twoDigits(calendar.get(Calendar.HOUR_OF_DAY))
								+ TextFileWriter.twoDigits(calendar.get(Calendar.MINUTE))
								+ TextFileWriter.twoDigits(calendar.get(Calendar.SECOND)) + ".dat";
							// The handle is closed after every section has been written, or
							// after a failure.
							fileWriter.file = new File();
							fileWriter.descriptor = fileWriter.file.open(fileName);
							
							// Lines end with CR LF, and fields are split by tabs.
							String newLine = "\r\n";
							String delimiter= "\t";
							
							RecordTable expenseRecords = DraleTro.expenseRecords;
							
							// Each expense row gives id, parent group, name, the column 3 flag and
							// the column 2 unit, with a tab also after the last field.
							if (expenseRecords.moveToFirst())
							{
								do
								{
									fileWriter.writeInt(expenseRecords.getInt(0));
									fileWriter.writeString(delimiter);
									fileWriter.writeInt(expenseRecords.getInt(1));
									fileWriter.writeString(delimiter);
									fileWriter.writeString(expenseRecords.getString(4));
									fileWriter.writeString(delimiter);
									fileWriter.writeBoolean(expenseRecords.getBoolean(3));
									fileWriter.writeString(delimiter);
									fileWriter.writeInt(expenseRecords.getInt(2));
									fileWriter.writeString(delimiter);
									fileWriter.writeString(newLine);
								}
								while(expenseRecords.moveNext());
							}
							
							// The empty line after each section separates it from the next.
							fileWriter.writeString(newLine);
							
							RecordTable incomeRecords = DraleTro.incomeRecords;
							
							// Income rows give id, column 1 and the name from column 2.
							if (incomeRecords.moveToFirst())
							{
								do
								{
									fileWriter.writeInt(incomeRecords.getInt(0));
									fileWriter.writeString(delimiter);
									fileWriter.writeInt(incomeRecords.getInt(1));
									fileWriter.writeString(delimiter);
									fileWriter.writeString(incomeRecords.getString(2));
									fileWriter.writeString(newLine);
								}
								while(incomeRecords.moveNext());
							}
							
							fileWriter.writeString(newLine);
							
							try
							{
								RecordTable unitRecords = DraleTro.unitRecords;
								
								// Unit rows give id and name.
								if (unitRecords.moveToFirst())
								{
									do
									{
										fileWriter.writeInt(unitRecords.getInt(0));
										fileWriter.writeString(delimiter);
										fileWriter.writeString(unitRecords.getString(1));
										fileWriter.writeString(newLine);
									}
									while(unitRecords.moveNext());
								}
								
								fileWriter.writeString(newLine);
							}
							catch (Throwable t)
							{
								// Each later section rethrows its failure with a label naming the
								// section, so the message shown says where the export stopped.
								throw new Throwable("Unit save. " + t.toString());
							}
							
							try
							{
								RecordTable expfTransRecords = DraleTro.expenseTransactions;
								
								// Expense transaction rows give id, the column 4 date formatted by
								// DateUtil, column 1, the column 7 flag, column 2, the doubles in
								// columns 5 and 6, and column 3.
								if (expfTransRecords.moveToFirst())
								{
									do
									{
										fileWriter.writeInt(expfTransRecords.getInt(0));
										fileWriter.writeString(delimiter);
										fileWriter.writeString(DateUtil.formatDate(expfTransRecords.getLong(4)));
										fileWriter.writeString(delimiter);
										fileWriter.writeInt(expfTransRecords.getInt(1));
										fileWriter.writeString(delimiter);
										fileWriter.writeBoolean(expfTransRecords.getBoolean(7));
										fileWriter.writeString(delimiter);
										fileWriter.writeInt(expfTransRecords.getInt(2));
										fileWriter.writeString(delimiter);
										fileWriter.writeDouble(expfTransRecords.getDouble(5));
										fileWriter.writeString(delimiter);
										fileWriter.writeDouble(expfTransRecords.getDouble(6));
										fileWriter.writeString(delimiter);
										fileWriter.writeInt(expfTransRecords.getInt(3));
										fileWriter.writeString(newLine);
									}
									while(expfTransRecords.moveNext());
								}
								
								fileWriter.writeString(newLine);
							}
							catch (Throwable t)
							{
								throw new Throwable("Expense trans save. " + t.toString());
							}

							try
							{
								RecordTable expfTransRecords = DraleTro.incomeTransactions;
								// Income transaction rows use their own order: id, column 1, the
								// column 5 double, the column 4 date, column 2 and column 3.
								if (expfTransRecords.moveToFirst())
								{
									do
									{
										fileWriter.writeInt(expfTransRecords.getInt(0));
										fileWriter.writeString(delimiter);
										fileWriter.writeInt(expfTransRecords.getInt(1));
										fileWriter.writeString(delimiter);
										fileWriter.writeDouble(expfTransRecords.getDouble(5));
										fileWriter.writeString(delimiter);
										fileWriter.writeString(DateUtil.formatDate(expfTransRecords.getLong(4)));
										fileWriter.writeString(delimiter);
										fileWriter.writeInt(expfTransRecords.getInt(2));
										fileWriter.writeString(delimiter);
										fileWriter.writeInt(expfTransRecords.getInt(3));
										fileWriter.writeString(newLine);
									}
									while(expfTransRecords.moveNext());
								}
								
								fileWriter.writeString(newLine);
							}
							catch (Throwable t)
							{
								throw new Throwable("Income trans save. "	+ t.toString());
							}
							
							// Reached only when every section has been written.
							fileWriter.file.close(fileWriter.descriptor);
						}
						catch (Throwable t)
						{
							// The error is shown first; any failure of the close below is ignored.
							DraleTro.errorHandler.showError(this, t);

							// A failed write leaves the file open, so it is closed here; a file
							// that never opened has nothing to close.
							try
							{
								fileWriter.file.close(fileWriter.descriptor);
							}
							catch (Throwable e)
							{
							}
						}
						
						break;
						
					case 5:
						DraleTro.showServiceMenu();
						break;

					case 6:
						// The about form is made on first use and reused after that.
						if (aboutScreen == null)
							aboutScreen = new AboutForm();
						
						DraleTro.display.setCurrent(aboutScreen);
						break;
										
					case 7:
						exitApp();
						break;
				}

			if (command == exitCommand)
				exitApp();
		}
	}
}
