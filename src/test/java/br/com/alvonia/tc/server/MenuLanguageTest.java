/*
 * Starts with LOCALE=es and checks that the first menu and the second tab are in Spanish and that
 * the Spanish item is selected. Clicking English on the EDT must at once retranslate the menu, the
 * tab titles and the Stop button, and save en. Portuguese then gives the Portuguese texts and
 * saves pt-BR.
 */
package br.com.alvonia.tc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.gui.MainApplicationWindow;

/** Settings > Language: the saved language is used at start; another choice retranslates the window and is saved. */
class MenuLanguageTest {

    @Test
    void languageChoiceRetranslatesTheWindowAndIsSaved() throws Exception {
        File home = AppTestSupport.start("LOCALE=es");
        MainApplicationWindow window = Application.getMainWindow();
        JTabbedPane tabs = AppTestSupport.find(window.getContentPane(), JTabbedPane.class, t -> true);
        assertEquals("Configuración", window.getJMenuBar().getMenu(0).getText());
        assertEquals("Productos", tabs.getTitleAt(1));
        JMenuItem english = AppTestSupport.menuItem("Settings", "Language", "English");
        assertTrue(AppTestSupport.menuItem("Settings", "Language", "Spanish").isSelected());

        // doClick on the EDT returns after the handler has run, so the new texts can be read right
        // away with no wait.
        AppTestSupport.onEdt(() -> { english.doClick(); return null; });
        assertEquals("Settings", window.getJMenuBar().getMenu(0).getText());
        assertEquals("Products", tabs.getTitleAt(1));
        // Finding a Stop button shows that the content pane was retranslated too, not only the
        // menu bar.
        assertNotNull(AppTestSupport.find(window.getContentPane(), JButton.class, b -> "Stop".equals(b.getText())));
        assertEquals("en", AppTestSupport.savedSetting(home, "LOCALE"));

        JMenuItem portuguese = AppTestSupport.menuItem("Settings", "Language", "Portuguese");
        AppTestSupport.onEdt(() -> { portuguese.doClick(); return null; });
        assertEquals("Configurações", window.getJMenuBar().getMenu(0).getText());
        assertNotNull(AppTestSupport.find(window.getContentPane(), JButton.class, b -> "Parar".equals(b.getText())));
        // Portuguese is saved with its region, pt-BR, unlike en.
        assertEquals("pt-BR", AppTestSupport.savedSetting(home, "LOCALE"));
    }
}
