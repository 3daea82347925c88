package draletro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts DraleTro in MicroEmulator's headless phone and presses the commands of its screens, the
 * way a user does, by their labels.
 */
public final class Phone {

    /** Starts the MIDlet as the phone does: DraleTro builds its own screens and tables. */
    public static void start() throws Throwable {
        DraleTro.display = null;
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "DraleTro.jad",
                "draletro.DraleTro"});
        waitForScreen();
    }

    /** Starts DraleTro again on the same phone, with its record stores as they are. */
    public static void restart() throws Throwable {
        Field instance = Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        DraleTro.display = null;
        ((Common) instance.get(null)).initMIDlet(false);
        waitForScreen();
    }

    private static void waitForScreen() throws Throwable {
        for (int i = 0; i < 100 && (DraleTro.display == null || DraleTro.display.getCurrent() == null); i++) {
            Thread.sleep(50);
        }
        assertNotNull("DraleTro showed no screen", DraleTro.display.getCurrent());
        onPhone(() -> { });
    }

    /** Starts the MIDlet on an empty phone and accepts the licence agreement. */
    public static void startAccepted() throws Throwable {
        start();
        press("Да");
    }

    public interface Action {
        void run() throws Throwable;
    }

    /**
     * Runs the action on the phone's event thread, as the phone runs a command, and waits until
     * the screen changes it asked for have been made.
     */
    public static void onPhone(final Action action) throws Throwable {
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(2);
        DraleTro.display.callSerially(new Runnable() {
            public void run() {
                try {
                    action.run();
                } catch (Throwable e) {
                    failure[0] = e;
                }
                done.countDown();
                if (DraleTro.app == null) {
                    // the MIDlet ended: its event thread takes no more calls
                    done.countDown();
                    return;
                }
                DraleTro.display.callSerially(new Runnable() {
                    public void run() {
                        done.countDown();
                    }
                });
            }
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            fail("the phone did not answer");
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    public static Displayable current() {
        return DraleTro.display.getCurrent();
    }

    /** Presses the command with this label on the current screen. */
    public static void press(String label) throws Throwable {
        final Displayable screen = current();
        Vector commands = (Vector) call(Displayable.class, "getCommands", screen);
        for (int i = 0; i < commands.size(); i++) {
            final Command command = (Command) commands.elementAt(i);
            if (command.getLabel().equals(label)) {
                onPhone(() -> ((CommandListener) call(Displayable.class, "getCommandListener", screen)).commandAction(command, screen));
                return;
            }
        }
        fail("no command " + label + " on " + screen.getTitle());
    }

    /** Presses the command with this label on an item of the current form. */
    public static void press(final Item item, String label) throws Throwable {
        Field field = Item.class.getDeclaredField("commands");
        field.setAccessible(true);
        Vector commands = (Vector) field.get(item);
        for (int i = 0; i < commands.size(); i++) {
            final Command command = (Command) commands.elementAt(i);
            if (command.getLabel().equals(label)) {
                onPhone(() -> ((ItemCommandListener) call(Item.class, "getItemCommandListener", item)).commandAction(command, item));
                return;
            }
        }
        fail("no command " + label + " on " + item.getLabel());
    }

    /** Moves the cursor of the current list to the first row that starts with text. */
    public static void mark(String text) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).startsWith(text)) {
                list.setSelectedIndex(i, true);
                return;
            }
        }
        fail("no row " + text + " in " + rows());
    }

    /** Chooses the first row of the current list that starts with text. */
    public static void choose(String text) throws Throwable {
        mark(text);
        final List list = (List) current();
        onPhone(() -> ((CommandListener) call(Displayable.class, "getCommandListener", list)).commandAction(List.SELECT_COMMAND, list));
    }

    /** The item with this label on the current form. */
    public static Item field(String label) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            if (label.equals(form.get(i).getLabel())) {
                return form.get(i);
            }
        }
        fail("no field " + label + " on " + form.getTitle());
        return null;
    }

    /** The n-th date field (from 0) on the current form: this phone keeps no label for them. */
    public static DateField date(int n) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof DateField && n-- == 0) {
                return (DateField) form.get(i);
            }
        }
        fail("no date field on " + form.getTitle());
        return null;
    }

    /** Types text into the field with this label on the current form. */
    public static void type(String label, String text) {
        ((TextField) field(label)).setString(text);
    }

    /** The text shown by the current alert. */
    public static String message() {
        return ((Alert) current()).getString();
    }

    /** The rows of the current list. */
    public static String rows() {
        List list = (List) current();
        StringBuffer rows = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            rows.append(list.getString(i)).append('\n');
        }
        return rows.toString();
    }

    private static Object call(Class type, String name, Object target) throws Throwable {
        Method method = type.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }
}
