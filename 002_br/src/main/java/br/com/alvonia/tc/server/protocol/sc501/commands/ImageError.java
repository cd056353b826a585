/*
 * Command made of the #img_error tag alone, with no payload.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class ImageError extends AbstractEmptyCommand {
    public ImageError() {
        super("#img_error");
    }
}
