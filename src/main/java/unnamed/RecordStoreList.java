/*
 * Lists the names of every record store of the MIDlet suite and, when one is picked, replaces the
 * list with that store's record count and size in bytes.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import draletro.DraleTro;

public final class RecordStoreList extends List implements CommandListener {

    private static Command backCommand = new Command("Назад", Command.BACK, 5);
    private int selectionState = 0;

    public RecordStoreList() {
        super("Record Stores", List.IMPLICIT);
        addCommand(backCommand);
        setCommandListener(this);
        deleteAll();
        // The names are read once, when the screen is constructed.
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; i < stores.length; i++) {
            append(stores[i], null);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (displayable == this) {
            if (command == backCommand) {
                DraleTro.showServiceMenu();
            } else if (command == List.SELECT_COMMAND) {
                // selectionState becomes 1 after the first pick, so later selections on the detail
                // rows do nothing, while back still returns to the service menu.
                if (selectionState == 0) {
                    String name = getString(getSelectedIndex());
                    deleteAll();
                    selectionState++;
                    try {
                        // Passing false opens only an existing store and does not create one; a
                        // failure is shown over this screen after the list has already been
                        // cleared.
                        RecordStore store = RecordStore.openRecordStore(name, false);
                        append(new StringBuffer("records count ").append(store.getNumRecords()).toString(), null);
                        append(new StringBuffer("size ").append(store.getSize()).toString(), null);
                    } catch (Throwable e) {
                        DraleTro.errorHandler.showError(this, e);
                    }
                }
            }
        }
    }
}
