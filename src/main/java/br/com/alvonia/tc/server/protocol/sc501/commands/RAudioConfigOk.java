/*
 * Defines the "#raudioconfig_ok" command with a NUL character at the end of its id; each
 * construction logs a translated success message under "APP".
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.log.Log;
import br.org.mivenia.j18n.J18N;

public class RAudioConfigOk extends AbstractEmptyCommand {
    private static final long serialVersionUID = 1L;

    public RAudioConfigOk() {
        super("#raudioconfig_ok\000");
        Log.info("APP", J18N.tr("Audio status successfully configured."));
    }
}
