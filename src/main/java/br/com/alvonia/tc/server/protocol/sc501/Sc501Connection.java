/*
 * Drives one SC501 terminal connection on an event loop: incoming bytes are parsed by a
 * per-connection Sc501CommandBuilder, and the methods here write outgoing commands. On open the
 * connection first writes an Ok command. Image and GIF sending load the file's frames through
 * ImageUtils and convert them to binary. They then write a header command for the whole transfer,
 * followed by one data command per frame in list order. The constructor also registers a listener
 * that logs an error when the terminal reports a failed soft restart.
 */
package br.com.alvonia.tc.server.protocol.sc501;

import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.sc501.commands.ImageData;
import br.com.alvonia.tc.server.protocol.sc501.commands.ImageHeader;
import br.com.alvonia.tc.server.protocol.sc501.commands.LiveQ;
import br.com.alvonia.tc.server.protocol.sc501.commands.Ok;
import br.com.alvonia.tc.server.protocol.sc501.commands.PedeMacAddr;
import br.com.alvonia.tc.server.protocol.sc501.commands.RestartSoft;
import br.com.alvonia.tc.server.protocol.sc501.commands.SendGIF;
import br.com.alvonia.tc.server.util.ImageFrame;
import br.com.alvonia.tc.server.util.ImageUtils;
import br.org.mivenia.event.EventLoop;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.event.comm.CommandBuilder;
import br.org.mivenia.j18n.J18N;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Sc501Connection extends AbstractTcConnection {

    /**
     * The builder keeps parsing state between reads, so each connection needs its own instance.
     */
    private final CommandBuilder commandBuilder = new Sc501CommandBuilder();

    public Sc501Connection(EventLoop eventLoop) {
        super(eventLoop);
        this.setTerminal(new Sc501TC());
        registerListener();
    }

    @Override
    protected void onOpen() {
        super.onOpen();
        writeCommand(new Ok());
    }

    @Override
    protected CommandBuilder getCommandBuilder() {
        return commandBuilder;
    }

    public void pedeMacAddr() {
        writeCommand(new PedeMacAddr(CommUtils.getProtocolByte((byte) 9)));
    }

    @Override
    protected void checkLive() {
        writeCommand(new LiveQ());
    }

    @Override
    public void sendRestartTerminal() {
        RestartSoft rs = new RestartSoft();
        writeCommand(rs);
    }

    /**
     * Sends a header and then one data command per frame. Mode 255 writes only a header whose
     * other fields are all zero, and the file is never read. The size limits apply only when
     * resizing; without resize, each frame is cropped to 128 by 64 from the top-left corner. A
     * file that yields no frames sends nothing, not even the header.
     */
    public void sendImageFromFile(File file, int width, int height, int mode, int page, int lifetime, boolean resize)
            throws IOException {
        if (mode == 255) {
            sendImageHead(mode, 0, 0, 0, 0, 0);
            return;
        }

        if (width > 128 && resize) {
            throw new RuntimeException("WIDTH must be less than 128");
        }

        if (height > 64 && resize) {
            throw new RuntimeException("HEIGHT must be less than 64");
        }

        // The header carries the file's byte length, not the size of the converted frames.
        int imglen = (int) file.length();
        int threshold = 127;

        final List<ImageFrame> frames = ImageUtils.getInstance().getFrames(file);
        final int pages = frames.size();
        if (pages > 0) {
            int cropwidth = 0x80;
            int cropheight = 0x40;
            for (int i = 0; i < pages; i++) {
                ImageUtils.getInstance().toBinary(frames, threshold);
                if (resize) {
                    ImageUtils.getInstance().resize(frames, width, height);
                } else {
                    ImageUtils.getInstance().crop(frames, 0, 0, cropwidth, cropheight);
                }
            }
            sendImageHead(mode, page, lifetime, pages, imglen, 0);

            for (ImageFrame frame : frames) {
                sendImageData(frame);
            }
        }
    }

    /**
     * Files over 196608 bytes (3 × 65536) are refused before any frames are read.
     */
    public void sendGifFromFile(File file, short mode, short page, short lifetime, short repeat) throws IOException {
        int imglen = (int) file.length();
        if (imglen > 196608) {
            throw new RuntimeException("Image length must be less than 196608");
        }

        final List<ImageFrame> frames = ImageUtils.getInstance().getFrames(file);
        // Threshold 0 here, whereas still images use 127.
        ImageUtils.getInstance().toBinary(frames, 0);

        SendGIF gifHead = new SendGIF();
        gifHead.setHeader(page, lifetime, repeat, imglen);
        Log.debug(gifHead.toString());

        writeCommand(gifHead);
        for (ImageFrame frame : frames) {
            sendImageData(frame);
        }
    }

    private void sendImageHead(int mode, int pageNumber, int lifeTime, int pages, int imglen, int flags) {
        ImageHeader hdr = new ImageHeader();
        // Writes the header at once; the callers write the frame data commands right after it.
        hdr.setHeader(mode, pageNumber, lifeTime, pages, imglen, 0x30);
        writeCommand(hdr);
    }

    private void sendImageData(ImageFrame frame) {
        ImageData data = new ImageData();
        data.setFrame(frame);
        writeCommand(data);
    }

    private void registerListener() {
        GuiPanel guiPanel = new GuiPanel();
        // The listener is keyed by the raw id string, including its trailing NUL, in the same form
        // the builder matches.
        guiPanel.registerSc501CommandListener("#restartsoft_error\0", new CommandListener() {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command) {
                Log.error(J18N.tr("Terminal restart error"));
            }
        });
    }

}
