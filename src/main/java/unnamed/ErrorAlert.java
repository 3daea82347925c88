package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import draletro.DraleTro;

/**
 * Вывод ошибки
 */
public final class ErrorAlert extends Alert implements CommandListener, Runnable {
	private static Command okCommand = new Command( "Ок", Command.OK, 1 );

	private Displayable next = null;

    /**
     * Конструктор, создает форму и добавляет команды
     */
	public ErrorAlert( String title ) {
		super( title );

		this.addCommand( okCommand );
		this.setCommandListener( this );

		this.setType( AlertType.ERROR );

		// The alert stays up until Ok is pressed.
		this.setTimeout( Alert.FOREVER );
	}

	/**
	 * Вывод ошибки
	 * @param next - экран, куда вернуться
	 * @param e - ошибка, текст которой выводится
	 */
	public final void showError( Displayable next, Throwable e ) {
		this.next = next;
		this.setString( e.getMessage() != null ? e.getMessage() : e.toString() );
		// Shown after the screen changes already asked for, which would otherwise replace it.
		DraleTro.display.callSerially( this );
	}

	public final void run() {
		DraleTro.display.setCurrent( this, this.next );
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction( Command command, Displayable displayable ) {
		DraleTro.display.setCurrent( next );
	}
}
