/*
 * Shows the three service entries and routes each choice: the password form, the close-month form,
 * or the record store list, while Back returns to the main menu. For the close-month form it reads
 * every expense transaction, takes the year of its column 4 date, and fills the form's year group
 * with each distinct year once, newest first.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import draletro.DraleTro;

/**
 * The service menu. The order of the appended entries must match the case numbers in commandAction.
 */
public final class ServiceMenu
	extends List
	implements CommandListener
{
	// commands
	private static final Command backCommand = new Command("Назад", Command.BACK, 5);

	public ServiceMenu()
	{
		super("Сервис", List.IMPLICIT);

		append("Пароль", null);
		append("Закрытие месяца", null);
		append("Хранилища записей", null);

		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable item)
	{
		if (item == this)
		{
			if (command == backCommand)
				DraleTro.display.setCurrent(DraleTro.mainMenu);

			// SELECT_COMMAND is what an implicit List sends on a choice, and the case numbers
			// follow the order of the appends in the constructor.
			if (command == SELECT_COMMAND)
				switch(getSelectedIndex())
				{
					case 0:
						DraleTro.display.setCurrent(new LoginForm());
						break;

					case 1:
						// The form is shown before the years are read, so an error alert returns
						// to it.
						CloseMonthForm closeMonth = new CloseMonthForm();
						DraleTro.display.setCurrent(closeMonth);

						try
						{
							// the years of the expense transactions, newest first
							Vector years = new Vector();
							RecordTable transactions = DraleTro.expenseTransactions;

							if (transactions.moveToFirst())
							{
								do
								{
									Integer year = new Integer(DateUtil.year(transactions.getLong(4)));
									// Insertion into a descending list that skips duplicates: for
									// 2023, 2024, 2023 the list becomes [2023], then 2024 goes in
									// at index 0 giving [2024, 2023], then the second 2023 stops
									// at index 1, is equal there and is not added.
									int index = 0;
									while (index < years.size() && ((Integer)years.elementAt(index)).intValue() > year.intValue())
										index++;

									if (index == years.size() || !years.elementAt(index).equals(year))
										years.insertElementAt(year, index);
								}
								while(transactions.moveNext());
							}

							for (int i = 0; i < years.size(); i++)
								closeMonth.yearGroup.append(years.elementAt(i).toString(), null);
						}
						catch (Throwable t)
						{
							DraleTro.errorHandler.showError(closeMonth, t);
						}
						break;

					case 2:
						DraleTro.display.setCurrent(new RecordStoreList());
						break;
				}
		}
	}
}
