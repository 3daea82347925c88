/*
 * Checks a typed password against the stored one. A match shows the main menu, and a mismatch
 * shows an alert and keeps this form. Any other command closes the application.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import draletro.DraleTro;

public final class PasswordEntryForm
	extends Form
	implements CommandListener
{
	// commands
	private static Command cancelCommand = new Command("Отмена", Command.CANCEL, 5);
	private static Command okCommand = new Command("ОК", Command.OK, 1);

	private TextField passwordField;

	public PasswordEntryForm()
	{
		super("Ввод пароля");

		addCommand(cancelCommand);
		addCommand(okCommand);
		setCommandListener(this);

		passwordField = new TextField("Пароль:", "", 128, TextField.PASSWORD);
		passwordField.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER);
		append(passwordField);
	}

	public final void commandAction(Command command, Displayable item)
	{
		if (command == okCommand)
		{
			SettingsStore settingsStore = DraleTro.settings;
			String inputValue = passwordField.getString();
			// Compares exactly, case included; passwordValue must not be null, or the equals call
			// throws.
			if (settingsStore.passwordValue.equals(inputValue))
				DraleTro.display.setCurrent(DraleTro.mainMenu);
			else
				DraleTro.messageAlert.showMessage(this, "Неверный пароль.");
		}
		else
		{
			// Every command other than OK, including cancel, calls destroyApp(false); any failure
			// it raises is ignored.
			try
			{
				DraleTro.app.destroyApp(false);
			}
			catch (Throwable t)
			{
				// do nothing.
			}
		}
	}
}
