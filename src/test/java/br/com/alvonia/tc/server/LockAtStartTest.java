/*
 * Starts with LOCK_ON_MINIMIZE already saved and waits up to 10 s for the authentication dialog. A
 * wrong password must bring up the Invalid password message while the dialog stays open. The
 * default password then closes it and leaves the main window showing; typing and clicking reuse
 * MenuPasswordTest's helpers.
 */
package br.com.alvonia.tc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JPasswordField;

import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.gui.AuthenticationDialog;
import br.org.mivenia.j18n.J18N;

/** Lock on minimize/start, saved before the start: the window asks for the default password first. */
class LockAtStartTest {

    @Test
    void startAsksForThePasswordAndRefusesAWrongOne() throws Exception {
        AppTestSupport.start("LOCK_ON_MINIMIZE=1");
        AuthenticationDialog auth = AppTestSupport.window(AuthenticationDialog.class, d -> true, 10000);
        JPasswordField password = AppTestSupport.find(auth, JPasswordField.class, f -> true);

        MenuPasswordTest.type(password, "not-the-password");
        MenuPasswordTest.click(auth, "OK");
        assertEquals(J18N.tr("Invalid password"), AppTestSupport.optionPaneMessage(5000));
        assertTrue(auth.isShowing());

        MenuPasswordTest.type(password, ApplicationSettings.DEFAULT_PASSWORD);
        MenuPasswordTest.click(auth, "OK");
        AppTestSupport.waitFor(() -> !auth.isShowing(), 5000);
        assertTrue(Application.getMainWindow().isShowing());
    }
}
