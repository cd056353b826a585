/*
 * Changes the password through Settings > Security. A wrong current password is refused with a
 * message and the dialog stays open; the default one then saves n3w-pass, stored encrypted and
 * checked through CryptoUtil.decrypt. With Lock on minimize ticked, iconify and deiconify events
 * make the window ask for the password again. There the old default is refused and the new one
 * disposes the dialog. type and click are also used by LockAtStartTest.
 */
package br.com.alvonia.tc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.gui.AuthenticationDialog;
import br.com.alvonia.tc.server.gui.ChangePasswordDialog;
import br.com.alvonia.tc.server.gui.MainApplicationWindow;
import br.com.alvonia.tc.server.util.CryptoUtil;
import br.org.mivenia.j18n.J18N;

/** Settings > Security: Change password... replaces the default password, and Lock on minimize then asks for it. */
class MenuPasswordTest {

    @Test
    void changedPasswordIsSavedAndUnlocksTheWindowAfterAMinimize() throws Exception {
        File home = AppTestSupport.start();
        MainApplicationWindow window = Application.getMainWindow();

        JMenuItem change = AppTestSupport.menuItem("Settings", "Security", "Change password");
        AppTestSupport.later(change::doClick);
        ChangePasswordDialog dialog = AppTestSupport.window(ChangePasswordDialog.class, d -> true, 5000);
        // The fields come in depth-first order, taken as current, new and confirmation by the
        // indexes below.
        List<JPasswordField> fields = passwordFields(dialog, new ArrayList<>());
        type(fields.get(0), "wrong");
        type(fields.get(1), "n3w-pass");
        type(fields.get(2), "n3w-pass");
        // The click is deferred, so optionPaneMessage can read the refusal's modal message from
        // this thread.
        click(dialog, "OK");
        assertEquals(J18N.tr("Invalid password"), AppTestSupport.optionPaneMessage(5000));
        assertTrue(dialog.isShowing());
        // The new and confirmation fields still hold n3w-pass, so only the current password is
        // retyped.
        type(fields.get(0), ApplicationSettings.DEFAULT_PASSWORD);
        click(dialog, "OK");
        assertEquals(J18N.tr("Password successfully changed"), AppTestSupport.optionPaneMessage(5000));
        AppTestSupport.waitFor(() -> !dialog.isShowing(), 5000);
        // The PASSWORD setting is stored encrypted; decrypting it must give back the new text.
        assertEquals("n3w-pass", CryptoUtil.decrypt(AppTestSupport.savedSetting(home, "PASSWORD")));

        JMenuItem lock = AppTestSupport.menuItem("Settings", "Security", "Lock on minimize/start");
        // One click ticks the lock item, which is saved as 1.
        AppTestSupport.onEdt(() -> { lock.doClick(); return null; });
        assertEquals("1", AppTestSupport.savedSetting(home, "LOCK_ON_MINIMIZE"));

        // Xvfb has no window manager to minimize the frame, so the window gets the events it would send.
        AppTestSupport.onEdt(() -> { window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_ICONIFIED)); return null; });
        // The deiconify runs later because it brings up the authentication dialog, which can hold
        // the dispatching thread until it closes.
        AppTestSupport.later(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_DEICONIFIED)));
        AuthenticationDialog auth = AppTestSupport.window(AuthenticationDialog.class, d -> true, 5000);
        JPasswordField password = AppTestSupport.find(auth, JPasswordField.class, f -> true);
        type(password, ApplicationSettings.DEFAULT_PASSWORD);
        click(auth, "OK");
        // After the change, the old default password is refused.
        assertEquals(J18N.tr("Invalid password"), AppTestSupport.optionPaneMessage(5000));
        assertTrue(auth.isShowing());
        type(password, "n3w-pass");
        click(auth, "OK");
        AppTestSupport.waitFor(() -> !auth.isShowing(), 5000);
        // Not being displayable shows that the dialog was disposed, not just hidden.
        assertFalse(auth.isDisplayable());
    }

    static List<JPasswordField> passwordFields(Container root, List<JPasswordField> found) {
        // Searches the tree depth-first; the children of a password field itself are not searched.
        for (java.awt.Component c : root.getComponents()) {
            if (c instanceof JPasswordField)
                found.add((JPasswordField) c);
            else if (c instanceof Container)
                passwordFields((Container) c, found);
        }
        return found;
    }

    static void type(JPasswordField field, String text) throws Exception {
        // setText runs on the EDT, as Swing requires for changes to components.
        AppTestSupport.onEdt(() -> { field.setText(text); return null; });
    }

    /** Clicks the button later, since a refused password opens a modal message. */
    static void click(Container dialog, String key) {
        JButton button = AppTestSupport.find(dialog, JButton.class, b -> J18N.tr(key).equals(b.getText()));
        AppTestSupport.later(button::doClick);
    }
}
