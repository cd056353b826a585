/*
 * Empty-payload command whose identifier is "#wlanconfig?" followed by a NUL character.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class WlanConfigQ extends AbstractEmptyCommand
{
    private static final long serialVersionUID = 1L;

    public WlanConfigQ()
    {
        super("#wlanconfig?\0");
    }
}
