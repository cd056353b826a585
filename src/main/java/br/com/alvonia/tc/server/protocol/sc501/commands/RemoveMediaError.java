/*
 * Defines the "#removemedia_error" command, whose constructor logs a translated failure message
 * under the "APP" tag each time it is created.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.log.Log;
import br.org.mivenia.j18n.J18N;

public class RemoveMediaError extends AbstractEmptyCommand {
    private static final long serialVersionUID = 1L;

    public RemoveMediaError() {
        super("#removemedia_error");
        Log.info("APP", J18N.tr("Failed to remove media."));
    }
}
