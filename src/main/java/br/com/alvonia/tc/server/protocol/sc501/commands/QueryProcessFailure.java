/*
 * Defines the "#queryprocessfailure" command on AbstractEmptyCommand, whose constructor writes a
 * translated info log entry every time an instance is created.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.log.Log;
import br.org.mivenia.j18n.J18N;

public class QueryProcessFailure extends AbstractEmptyCommand {
    private static final long serialVersionUID = 1L;

    public QueryProcessFailure() {
        super("#queryprocessfailure");
        Log.info(J18N.tr("#queryprocessfailure command received: failure in processing price query in remote device."));
    }
}
