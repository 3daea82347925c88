/*
 * Builds a read-only information screen. The constructor appends a fixed sequence of centered
 * plain-text items, and the single OK command hands the display back to the main menu. The form is
 * its own command listener, so it relies on the shared DraleTro display and mainMenu being set
 * before OK is pressed.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import draletro.DraleTro;

/**
 * Форма "О программе"
 */
public final class AboutForm extends Form implements CommandListener {
	/**
	 * Static, so every AboutForm shares one command instance, which lets commandAction recognise
	 * it by identity comparison.
	 */
	private static Command okCommand = new Command( "ОК", Command.OK, 1 );

    /**
     * Конструктор, создает форму
     */
	public AboutForm() {
		super( "О программе" );

		this.addCommand( okCommand );
		// The form listens to its own commands, and commandAction checks the displayable so that
		// only events from this form take effect.
		this.setCommandListener( this );

        // Each item puts its text in the label and leaves the body empty. LAYOUT_CENTER centers
        // each line, and the lines appear on screen in the order of the append calls.
        StringItem stringItem = new StringItem( "DraleTro", "", StringItem.PLAIN );
        stringItem.setLayout( Item.LAYOUT_CENTER );
        this.append( stringItem );

        // The version comes from the MIDlet-Version application property, so DraleTro.app must
        // already be set. If the property is missing, the text reads "Версия: null".
        stringItem = new StringItem( "Версия: " + DraleTro.app.getAppProperty( "MIDlet-Version" ), "", StringItem.PLAIN );
        stringItem.setLayout( Item.LAYOUT_CENTER );
        this.append( stringItem );


        stringItem = new StringItem( "© Иванов Иван", "", StringItem.PLAIN );
        stringItem.setLayout( Item.LAYOUT_CENTER );
        this.append( stringItem );

        stringItem = new StringItem( "email", "", StringItem.PLAIN );
        stringItem.setLayout( Item.LAYOUT_CENTER );
        this.append( stringItem );

        stringItem = new StringItem( "support@mail.example", "", StringItem.PLAIN );
        stringItem.setLayout( Item.LAYOUT_CENTER );
        this.append( stringItem );

        stringItem = new StringItem( "сайт", "", StringItem.PLAIN );
        stringItem.setLayout( Item.LAYOUT_CENTER );
        this.append( stringItem );

        stringItem = new StringItem( "http://www.site.example", "", StringItem.PLAIN );
        stringItem.setLayout( Item.LAYOUT_CENTER );
        this.append( stringItem );

        stringItem = new StringItem( "Поддержка программы", "", StringItem.PLAIN );
        stringItem.setLayout( Item.LAYOUT_CENTER );
        this.append( stringItem );

        stringItem = new StringItem( "Яндекс.деньги", "", StringItem.PLAIN );
        stringItem.setLayout( Item.LAYOUT_CENTER );
        this.append( stringItem );

        stringItem = new StringItem( "00000000000000", "", StringItem.PLAIN );
        stringItem.setLayout( Item.LAYOUT_CENTER );
        this.append( stringItem );
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public final void commandAction( Command command, Displayable displayable ) {
		// Both checks compare by identity, so any other screen or command is ignored.
		if( displayable == this ) {
			if( command == okCommand ) {
				// OK always returns to the main menu, whatever screen opened this form.
				DraleTro.display.setCurrent( DraleTro.mainMenu );
			}
		} // displayable == this
	}


}
