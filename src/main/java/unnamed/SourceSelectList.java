package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import draletro.DraleTro;

/**
 * Picks the source of an expense for DraleTro.expenseInputForm. The first level offers the two
 * kinds; a kind lists its items from the tables as they are now.
 */
public final class SourceSelectList
	extends List
	implements CommandListener
{
	// commands
	private static Command backCommand = new Command("Назад", Command.BACK, 1);

	/**
	 * Ids of the listed items, parallel to the rows.
	 */
	private Vector ids = new Vector();

	private boolean expenseKind = false;

	/**
	 * false while the kinds are shown, true while the items of one kind are.
	 */
	private boolean itemsShown = false;

	public SourceSelectList()
	{
		super("Источник расхода", List.IMPLICIT);

		addCommand(backCommand);
		setCommandListener(this);
		loadKinds();
	}

	private void loadKinds()
	{
		itemsShown = false;
		deleteAll();
		ids.removeAllElements();
		setTitle("Источник расхода");
		append("Доходы", null);
		append("Расходы", null);
	}

	/**
	 * Income items are income rows with a parent; expense items are those flagged in column 3.
	 */
	private void loadItems(boolean expense)
	{
		expenseKind = expense;
		itemsShown = true;
		deleteAll();
		ids.removeAllElements();
		setTitle(expense ? "Расходы" : "Доходы");
		Vector names = new Vector();

		try
		{
			RecordTable table = expense ? DraleTro.expenseRecords : DraleTro.incomeRecords;

			if (table.moveToFirst())
			do
			{
				if (expense ? table.getBoolean(3) : table.getInt(1) > 0)
				{
					names.addElement(table.getString(expense ? 4 : 2));
					ids.addElement(new Integer(table.getInt(0)));
				}
			}
			while(table.moveNext());

			DraleTro.sortByName(names, ids);
			for (int i = 0; i < names.size(); i++)
				append((String)names.elementAt(i), null);
		}
		catch (Throwable t)
		{
			DraleTro.errorHandler.showError(this, t);
		}
	}

	public final void commandAction(Command command, Displayable item)
	{
		ExpenseInputForm form = DraleTro.expenseInputForm;

		if (command == backCommand)
		{
			if (itemsShown)
				loadKinds();
			else
				DraleTro.display.setCurrent(form);
		}
		else if (command == SELECT_COMMAND && getSelectedIndex() >= 0)
		{
			if (!itemsShown)
				loadItems(getSelectedIndex() == 1);
			else
			{
				form.sourceId = ((Integer)ids.elementAt(getSelectedIndex())).intValue();
				form.sourceIsExpense = expenseKind;
				form.sourceField.setString(getString(getSelectedIndex()));
				loadKinds();
				DraleTro.display.setCurrent(form);
			}
		}
	}
}
