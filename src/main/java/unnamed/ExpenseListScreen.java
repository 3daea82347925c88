/*
 * Lists expense groups, or the items inside one group, from the shared entries table, and lets the
 * user add, edit, delete or pick them. mode sets the level: 0 lists top-level rows, and any other
 * value lists the rows whose parent column equals it. Row 0 of the list is always an add entry, so
 * a list position maps to ids at that position minus one. Group names are edited in a GroupNameBox
 * and items in a CategoryEditForm. Both report back to commandAction, which writes the row and
 * reloads the list. Picking an item fills the shared expense input form instead.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import draletro.DraleTro;

public final class ExpenseListScreen	extends List
	implements CommandListener
{
	// commands
	private static Command backCommand = new Command("Назад", Command.BACK, 1);
	private static Command editCommand = new Command("Редактировать", Command.ITEM, 2);
	private static Command deleteCommand = new Command("Удалить", Command.ITEM, 3);

	// full data
	private RecordTable						entries = null;
	private RecordTable						units = null;
	/**
	 * Holds row ids paired index-for-index with names; selectedId depends on this pairing.
	 */
	private Vector							ids = null;
	private Vector							names = null;
	
	// managed dialogs
	private GroupNameBox					groupNameBox = null;
	private CategoryEditForm				editForm = null;
	private ConfirmDialog					confirmDialog = null;

	/**
	 * Set by openEditor and read when a dialog returns OK, to choose between adding a row and
	 * editing the selected one.
	 */
	private boolean							adding = false;
	/**
	 * Tag passed to the confirm dialog; a delete proceeds only when the dialog's result equals it.
	 */
	private static int						confirmRequestId = 1;

	/**
	 * 0 for the top level, otherwise the id of the group shown; new items are saved with it as
	 * their parent.
	 */
	private int								mode = 0;

	public ExpenseListScreen(RecordTable entries, RecordTable units)
	{
		super("Расходы", List.IMPLICIT);
		this.entries = entries;
		this.units = units;
	
		addCommand(backCommand);
		addCommand(editCommand);
		addCommand(deleteCommand);
		setCommandListener(this);

		ids = new Vector();
		names = new Vector();
	}

	/**
	 * Rebuilds the list by scanning every entries row and keeping those whose column 1 equals
	 * group, taking the name from column 4 and the id from column 0. For example, group 3 with two
	 * matching rows gives three list rows: the add entry and the two names.
	 */
	public void loadItems(int group)
	{
		mode = group;
		deleteAll();
		ids.removeAllElements();
		names.removeAllElements();
		
		if (group == 0)
			append("Добавить группу...", null);
		else
			append("Добавить элемент...", null);

		try
		{
			if (entries.moveToFirst())
			do
			{
				if (entries.getInt(1) == group)
				{
					names.addElement(entries.getString(4));
					ids.addElement(new Integer(entries.getInt(0)));
				}
			}
			while(entries.moveNext());
			
			// Both vectors go to the sort together; the list is then filled from names, and
			// selectedId reads ids at the same position.
			DraleTro.sortByName(names, ids);
			for (int i = 0; i < names.size(); i++)
			append((String)names.elementAt(i), null);
		}
		catch (Throwable t)
		{       
			// A failure is reported over this screen, and the list keeps whatever rows were
			// appended before it.
			DraleTro.errorHandler.showError(this, t);
		}
	}

	/**
	 * Subtracts one because list row 0 is the add entry, so it must only run while a row above 0
	 * is selected; list row 2 reads ids element 1.
	 */
	private int selectedId()
	{
		return ((Integer)ids.elementAt(getSelectedIndex() -1)).intValue();
	}

	/**
	 * At the top level the group name box is used, and inside a group the item form is used; each
	 * is created on first use and then reused.
	 */
	private void openEditor(boolean adding)
	{
		this.adding = adding;
		
		if (isTopLevel())
		{
			if (groupNameBox == null)
				groupNameBox = new GroupNameBox("Добавление группы расходов", this);
				
			// Adding starts from empty text, and editing starts from the selected row's visible
			// text.
			if (adding)
				groupNameBox.setString("");
			else
				groupNameBox.setString(getString(getSelectedIndex()));
			
			DraleTro.display.setCurrent(groupNameBox);
		}
		else
		{
			if (editForm == null)
				editForm = new CategoryEditForm(this, units);

			// Adding passes id 0; editing passes the selected row's id.
			if (adding)
				editForm.loadEntry(1, 0);
			else
				editForm.loadEntry(2, selectedId());
				
			DraleTro.display.setCurrent(editForm);
		}
	}

	private boolean isTopLevel()
	{
		if (mode == 0)
			return true;
		else
			return false;
	}

	/**
	 * Handles commands from this list and from the dialogs it owns, telling them apart by the
	 * source displayable.
	 */
	public final void commandAction(Command command, Displayable item)
	{
		if (item == this)
		{
			if ((command == backCommand) )
			{
				// Back inside a group returns to the group list; at the top level it returns to
				// the main menu.
				if (mode > 0)
					loadItems(0);
				else
					DraleTro.display.setCurrent(DraleTro.mainMenu);
			}

			if (command == SELECT_COMMAND)
				switch(getSelectedIndex())
				{
					// List row 0 is the add entry at either level.
					case 0:
						openEditor(true);
						break;

					default:
						// Choosing a group lists its items, and the group id becomes mode.
						if (isTopLevel())
						{
							loadItems(selectedId());
						}
						else
						{
							// Choosing an item hands it to the shared expense input form. The form
							// is shown first, and then its source field and unit choices are
							// filled from the stored tables.
							ExpenseInputForm editedForm = DraleTro.expenseInputForm;
							
							int categoryId = selectedId();
							editedForm.recordId = categoryId;
							DraleTro.display.setCurrentItem(editedForm.sourceField);
							DraleTro.display.setCurrent(editedForm);

							try
							{
								RecordTable sources = DraleTro.sourceRecords;
								boolean categoryFound = false;
								
								// The loop breaks on the first sources row whose column 1 matches,
								// leaving the cursor there so columns 2 and 3 read that row.
								// Without a match the cursor ends on the last row, which is why
								// the flag is checked.
								if (sources.moveToFirst())
								{
									do
									{
										if (sources.getInt(1) == categoryId)
										{
											categoryFound= true;
											
											break;
										}
									}while(sources.moveNext());
								}
								
								if (categoryFound)
								{
									editedForm.sourceId = sources.getInt(2);
									editedForm.sourceIsExpense = sources.getBoolean(3);

									boolean sourceFound = false;
									RecordTable sourceTable = null;
									int field = 0;

									// The remembered source is either an expense row, named by
									// column 4, or an income row, named by column 2; both are
									// found by the id in column 0.
									if (editedForm.sourceIsExpense)
									{
										field = 4;
										sourceTable = DraleTro.expenseRecords;
									}
									else
									{
										field= 2;
										sourceTable = DraleTro.incomeRecords;
									}
									
									if (sourceTable.moveToFirst())
									{
										do
										{
											if (sourceTable.getInt(0) == editedForm.sourceId)
											{
												sourceFound= true;
												break;
											}
										}
										while(sourceTable.moveNext());
									}
									
									if (sourceFound)
									{
										editedForm.sourceField.setString(sourceTable.getString(field));
									}
									else
									{
										// A remembered source id with no matching row is reset to
										// 0 with an empty name.
										editedForm.sourceField.setString("");
										editedForm.sourceId= 0;
									}
								}
								else
								{
									// An item with no remembered source starts with none, not with
									// the previous item's.
									editedForm.sourceField.setString("");
									editedForm.sourceId= 0;
								}
								
								
								// The unit choices are rebuilt each time, and unitIds is kept
								// index-for-index with them, so choice i stands for unitIds
								// element i.
								editedForm.unitGroup.deleteAll();
								
								if (editedForm.unitIds == null)
									editedForm.unitIds = new Vector();
								else
									editedForm.unitIds.removeAllElements();
									
								if (DraleTro.unitRecords.moveToFirst())
								{
									do
									{
										editedForm.unitGroup.append(DraleTro.unitRecords.getString(1), null);
										editedForm.unitIds.addElement(new Integer(DraleTro.unitRecords.getInt(0)));
									}
									while(DraleTro.unitRecords.moveNext());
								}

								RecordTable expenseRecords = DraleTro.expenseRecords;

								// containsKey places the cursor on the category's row, so column 2
								// is its unit, which is preselected if it is still among the
								// listed units.
								if (expenseRecords.containsKey(categoryId))
								{
									int expenseUnitId = expenseRecords.getInt(2);

									for (int i = 0; i < editedForm.unitIds.size(); i++)
									if (((Integer)editedForm.unitIds.elementAt(i)).intValue() == expenseUnitId)
									{
										editedForm.unitGroup.setSelectedIndex(i, true);
										break;
									}
								}

								break;
							}
							catch (Throwable t)
							{
								DraleTro.errorHandler.showError(editedForm, t);
							}
						}
						
						break;
						
				}

			// Edit and delete ignore the add entry at row 0.
			if (command == editCommand)
				if (getSelectedIndex() > 0)
				openEditor(false);

			if (command == deleteCommand)
				if (getSelectedIndex() > 0)
				{
					if (confirmDialog == null)
						confirmDialog = new ConfirmDialog();
						
					// The dialog reports back to this screen, which checks its result against
					// confirmRequestId.
					confirmDialog.showConfirm(this, this, "Вы уверены, что хотите удалить?", confirmRequestId);
				}
		}
		else if (item == groupNameBox)
		{
			if (command == GroupNameBox.okCommand)
			{
				DraleTro.display.setCurrent(this);

				try
				{
					// For an edit, containsKey places the cursor on the selected row and beginEdit
					// opens it for the setters.
					if (adding)
						entries.addRow();
					else if (entries.containsKey(selectedId()))
						entries.beginEdit();
					
					// A group row always has parent 0, unit 0 and flag false; only the name comes
					// from the box.
					entries.setInt(1, 0);
					entries.setString(4, groupNameBox.getString());
					entries.setInt(2, 0);
					entries.setBoolean(3, false);
					entries.commitEdit();

					// Reloading at mode keeps the user on the level that was shown.
					loadItems(mode);
				}
				catch (Throwable t)
				{       
					DraleTro.errorHandler.showError(this, t);
				}
			}
			else if (command == GroupNameBox.cancelCommand)
			{
				DraleTro.display.setCurrent(this);
			}
		}
		else if (item == editForm)
		{
			if (command == CategoryEditForm.OK_COMMAND)
			{
				DraleTro.display.setCurrent(this);

				try
				{
					if (adding)
						entries.addRow();
					else if (entries.containsKey(selectedId()))
						entries.beginEdit();
					
					// The item's parent is the open group. Choice index i maps to unitIds element
					// i, falling back to 0 when there are no units or the index is past the end.
					// With unitIds [5, 9] and the second choice selected, column 2 gets 9.
					entries.setInt(1, mode);
					entries.setString(4, editForm.nameField.getString());
					entries.setInt(2, editForm.unitIds.size() > 0 && editForm.unitIds.size() > editForm.unitGroup.getSelectedIndex() ? ((Integer)editForm.unitIds.elementAt(editForm.unitGroup.getSelectedIndex())).intValue() : 0);
					entries.setBoolean(3, editForm.sourceGroup.isSelected(0));
					entries.commitEdit();

					loadItems(mode);
				}
				catch (Throwable t)
				{       
					DraleTro.errorHandler.showError(this, t);
				}
			}
			else if (command == CategoryEditForm.CANCEL_COMMAND)
			{
				DraleTro.display.setCurrent(this);
			}
		}

		// When the dialog answers another request, or the answer is not yes, the list is shown
		// again without changes.
		if (item == confirmDialog)
		if (confirmDialog.result == confirmRequestId)
		{
			if (command == ConfirmDialog.yesCommand)
			{
				try
				{
					// An empty message means the row may be deleted; otherwise the message is
					// shown and the row stays.
					String errorMessage = DraleTro.getExpenseDeleteError(this, selectedId());
					
					if (errorMessage.length() == 0)
					{
						// The row is deleted by id before loadItems rebuilds the list.
						entries.deleteRow(selectedId());
						loadItems(mode);
						DraleTro.display.setCurrent(this);
					}
					else
					{
						DraleTro.messageAlert.showMessage(this, errorMessage);
					}
				}
				catch (Throwable t)
				{       
					DraleTro.errorHandler.showError(this, t);
				}
			}
			else
			{
				DraleTro.display.setCurrent(this);
			}
		}
		else
		{
			DraleTro.display.setCurrent(this);   
		}
	}
}
