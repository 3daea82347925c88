/*
 * Lets the user turn password entry on or off and set the password, then saves both through
 * SettingsStore. The checkbox and the field start from the current settings. OK writes them into
 * one settings record, and any command returns to the service menu.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import draletro.DraleTro;

public final class LoginForm
	extends Form
	implements CommandListener
{
	// commands
	private static Command cancelCommand = new Command("Отмена", Command.CANCEL, 5);
	private static Command okCommand = new Command("ОК", Command.OK, 1);

	// elements
	private TextField passwordField = null;
	private ChoiceGroup authChoice = null;
	
	// model
	private SettingsStore settings = DraleTro.settings;

	public LoginForm()
	{
		super("Вход: пароль");

		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
				
		try
		{
			// A MULTIPLE choice group with one entry works as a single checkbox.
			authChoice = new ChoiceGroup(new String(), ChoiceGroup.MULTIPLE);
			authChoice.append("Вход по паролю", null);
			authChoice.setSelectedIndex(0, settings.needPassword);
			append(authChoice);
			
			passwordField = new TextField("Пароль:", settings.passwordValue, 128, TextField.PASSWORD);
			append(passwordField); 
		}
		catch (Throwable t)
		{
			DraleTro.errorHandler.showError(this, t);
		}
	}

	public final void commandAction(Command c, Displayable s)
	{
		if (s == this)
		{
			if (c == okCommand)
			{
				try
				{
					boolean needPassword = authChoice.isSelected(0);
					settings.passwordValue = passwordField.getString();
					// saveRecord returns the record id, which is stored back for the next save;
					// the flag is written as 1 or 0.
					settings.passwordRecordId = settings.saveRecord(settings.passwordRecordId,
						SettingsStore.needPasswordKey, needPassword ? 1 : 0, settings.passwordValue);
				}
				catch (Throwable t)
				{
					DraleTro.errorHandler.showError(this, t);
				}
			}
			
			DraleTro.showServiceMenu();
		}
	}
}
