/*
 * Read-only IMPLICIT list that TransactionListScreen clears and fills with one transaction's
 * fields; its Back command returns to DraleTro.transactionList.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import draletro.DraleTro;

public final class TransactionDetailsScreen extends List implements CommandListener {

    /**
     * Static, so every instance shares the same Back command object.
     */
    private static Command backCommand = new Command("Назад", Command.BACK, 5);

    public TransactionDetailsScreen() {
        super("Просмотр", List.IMPLICIT);
        this.addCommand(backCommand);
        this.setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable s) {
        // Other commands and other displayables are ignored.
        if (s == this && c == backCommand) {
            // Back always goes to DraleTro.transactionList, not to the list that opened this screen.
            DraleTro.display.setCurrent(DraleTro.transactionList);
        }

    }
}
