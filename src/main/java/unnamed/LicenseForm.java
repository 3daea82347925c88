/*
 * Shows the licence agreement as a form with Yes and No commands and handles those commands
 * itself. Accepting writes the licence setting in the shared settings store and then opens the
 * main menu. Declining asks the application to destroy itself. Any failure on either path is
 * passed to the shared error handler together with this form.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDletStateChangeException;

import draletro.DraleTro;

public final class LicenseForm extends Form implements CommandListener {
	/**
	 * Both commands use command type 8. Their priorities, 1 and 2, place Yes ahead of No on
	 * devices that order commands by priority.
	 */
	private static final Command acceptCommand = new Command("Да", 8, 1);
	private static final Command declineCommand = new Command("Нет", 8, 2);

	public LicenseForm() {
		super("Лицензионное соглашение.");
		append("Лицензионное соглашение\n\n"
				+ "Поскольку программа распространяется бесплатно, на программу нет гарантий в той мере, какая допустима применимым законом. Программа поставляется на условиях \"как есть\". Автор программы не принимает на себя никаких гарантийных обязательств, как явно выраженных, так и подразумеваемых. Весь риск в отношении качества и производительности программы вы принимаете на себя.\n"
				+ "\n"
				+ "Ни в коем случае автор программы не ответственнен перед вами за убытки, включая любые общие, специальные, случайные или последовавшие убытки, проистекающие из использования или невозможности использования программы (включая, но не ограничмваясь потерей данных, или данными, ставшими неправильными, или потерями, понесеннымииз-за вас или третьих лиц, или отказом программы работать совместно с любыми другими программами) даже если автор был извещен о возможности таких убытков.\n"
				+ "\n"
				+ "Вы согласны с условиями данного соглашения?");
		addCommand(acceptCommand);
		addCommand(declineCommand);
		// Registering the form as its own listener routes both commands to commandAction below.
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		try {
			if (c == acceptCommand) {
				SettingsStore settings = DraleTro.settings;
				// Store 1 in the licence setting, so later starts skip the agreement
				if (settings.moveFirst(false, false)) {
					// Walks every settings record from the first one. Each record whose key
					// matches licenseKey, ignoring case, is rewritten in place under its
					// currentId, so every duplicate also gets the value 1.
					do {
						String key = settings.key;
						if (key.equalsIgnoreCase(SettingsStore.licenseKey)) {
							settings.saveRecord(settings.currentId,
									SettingsStore.licenseKey, 1, "");
						}
					} while (settings.moveNext());
				}
				DraleTro.display.setCurrent(DraleTro.mainMenu);
			} else {
				try {
					// Passing true makes the destroy unconditional. The checked exception it can
					// still throw is reported here, apart from the outer catch.
					DraleTro.app.destroyApp(true);
				} catch (MIDletStateChangeException ex) {
					DraleTro.errorHandler.showError(this, ex);
				}
			}
		} catch (Throwable t) {
			// Settings I/O and display switching both run inside this catch, so no exception
			// escapes the listener.
			DraleTro.errorHandler.showError(this, t);
		}
	}
}
