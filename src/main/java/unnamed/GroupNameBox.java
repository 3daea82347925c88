/*
 * A 128-character text box with OK and Cancel whose commands go to the listener passed in; the
 * caller compares them with the public static commands.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class GroupNameBox
	extends TextBox
{
	// commands
	public static final Command okCommand = new Command("Ок", Command.OK, 1);
	public static final Command cancelCommand = new Command("Отмена", Command.CANCEL, 5);

	public GroupNameBox(String title, CommandListener parent)
	{
		super(title, "", 128, TextField.ANY);

		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(parent);
	}
}
