/*
 * Reusable confirmation alert with shared Yes and No commands. showConfirm installs the listener
 * that receives them, sets the message and a result code the listener reads to tell which question
 * is pending, then shows the alert.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import draletro.DraleTro;

public final class ConfirmDialog extends Alert {

    public static final Command yesCommand = new Command("Да", Command.ITEM, 1);
    public static final Command noCommand = new Command("Нет", Command.ITEM, 2);
    public int result = 0;

    public ConfirmDialog() {
        super("Подтверждение");
        this.addCommand(yesCommand);
        this.addCommand(noCommand);
        this.setType(AlertType.CONFIRMATION);
        // The alert stays until a command is chosen.
        this.setTimeout(Alert.FOREVER);
    }

    public final void showConfirm(CommandListener listener, Displayable caller,
            String message, int result) {

        this.setCommandListener(listener);
        this.setString(message);
        this.result = result;
        // With the two-argument setCurrent, caller is the screen shown once the alert is
        // dismissed.
        DraleTro.display.setCurrent(this, caller);
    }
}
