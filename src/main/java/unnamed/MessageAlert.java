/*
 * Shows an informational message and then returns to the screen that asked for it. showMessage
 * stores the caller in previous and displays the alert over it, and pressing OK restores that
 * screen. previous is a single field, so a second showMessage before the alert is dismissed
 * overwrites where OK returns.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import draletro.DraleTro;

/**
 * Вывод сообщения
 */
public final class MessageAlert extends Alert implements CommandListener {
	private static Command okCommand = new Command( "Ок", Command.OK, 1 );
	
	private Displayable previous = null;

    /**
     * Конструктор, создает форму и добавляет команды
     */
	public MessageAlert() {
		super( "Сообщение" );

		this.addCommand( okCommand );
		this.setCommandListener( this );

		this.setType( AlertType.INFO );

		// With FOREVER the alert never times out and stays until a command is pressed.
		this.setTimeout( Alert.FOREVER );
	}
	
	/**
	 * Вывод сообщения 
	 * @param previous - экран, куда вернуться
	 * @param message - сообщение, которое выводится
	 */
	public final void showMessage( Displayable previous, String message ) {
		this.previous = previous;
		this.setString( message );
		// The two-argument setCurrent also names the screen to show after the alert is dismissed.
		DraleTro.display.setCurrent( this, previous );
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction( Command command, Displayable displayable ) {
		// The command is not checked, so any command returns to the stored screen.
		DraleTro.display.setCurrent( previous );
	}
}
