/*
 * Runs one SC501 terminal link on top of TcConnection. It attaches an Sc501TC terminal, hands the
 * base class its own Sc501CommandBuilder for parsing input, and greets the terminal with Ok once
 * the link opens. It also sends server-side commands: live checks, MAC address requests, restarts,
 * and image or GIF uploads. An upload decodes the file into frames, converts them to binary
 * images, and writes one header command followed by one data command per frame.
 */
package br.com.alvonia.tc.server.protocol.sc501;

import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.TcConnection;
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
import br.org.mivenia.event.comm.CommandBuilder;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Sc501Connection extends TcConnection {
    /**
     * Each connection gets its own builder because the builder keeps partial-parse state between
     * reads.
     */
    private final CommandBuilder commandBuilder = new Sc501CommandBuilder();
    
    public Sc501Connection(EventLoop eventLoop) {
        super(eventLoop);
        setTerminal(new Sc501TC());
    }

    @Override
    protected void onOpen() {
        super.onOpen();
        // Ok is the first command written on every newly opened link.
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
		final RestartSoft restart = new RestartSoft();
		writeCommand(restart);
	}

    /**
     * Index 255 is handled before any size check or file read. It sends a header whose loop,
     * delay, frame count and byte count are all zero.
     */
    public void sendImageFromFile(File file, int width, int height, int index, int loop, int duration, boolean resize) throws IOException {
        
        // index 255 sends only an empty header
        if (index == 255) {
            __sendImageHead(index, 0, 0, 0, 0, 0);
            return;
        }
    	
    	// The limits apply only when resizing, and a value equal to the limit passes, so 128 by 64
    	// is accepted. Without resize, every frame is cropped to 128 by 64 from the top-left
    	// corner.
    	if (width > 128 && resize){//Maximum display width of the TCs
    		throw new RuntimeException("WIDTH must be less than 128");
    	}
    	
    	if (height > 64 && resize){//Maximum display height of the TCs
    		throw new RuntimeException("HEIGHT must be less than 64");
    	}
    		
    	int imagebytes = 0;
        int threshold = 127;
        
    	// The header's byte count is the size of the source file, not the size of the converted
    	// frames.
    	imagebytes = (int)file.length();
    	
        final List<ImageFrame> frames = ImageUtils.getInstance().getFrames(file);
        final int frameCount = frames.size();
        
        // A file that yields no frames sends nothing at all, not even a header.
        if (frameCount > 0) {
            final int DEFAULT_WIDTH = 128;
            final int DEFAULT_HEIGHT = 64;
            
            // Each pass converts the whole frame list and resizes or crops it, so this work
            // repeats once per frame.
            for (int i = 0; i < frameCount; i++) {
                ImageUtils.getInstance().toBinary(frames, threshold);
                if (resize) {
                    ImageUtils.getInstance().resize(frames, width, height);
                }
                else {
                    ImageUtils.getInstance().crop(frames, 0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);
                }
            }
            
            __sendImageHead(index, loop, duration, frameCount, imagebytes, 0);
            
            for (ImageFrame frame : frames) {
                __sendImageData(frame);
            }
        }
   
    }
    
    public void sendGifFromFile(File file, short index, short mode, short loop, short pause) throws IOException {
        final int imageLength = (int) file.length();
        
        // A file of exactly 196608 bytes is still allowed, and this check runs before the file is
        // decoded.
        if (imageLength > 196608) {
            throw new RuntimeException("Image length must be less than 196608");
        }
        
        final List<ImageFrame> frames = ImageUtils.getInstance().getFrames(file);
        
        // Uses threshold 0 here, unlike the 127 used for still images.
        ImageUtils.getInstance().toBinary(frames, 0);
        
        final SendGIF gifHeader = new SendGIF();
        
        // The GIF header carries mode, loop, pause and the raw file length, and it is written
        // before any frame data.
        gifHeader.setHeader(mode, loop, pause, imageLength);
        Log.debug(gifHeader.toString());
        writeCommand(gifHeader);
        
        for (ImageFrame frame : frames) {
            __sendImageData(frame);
        }        
    }
    
    /**
     * Builds and writes one ImageHeader at once, so callers must call it before the matching
     * ImageData commands.
     */
    private void __sendImageHead(int index, int loop, int delay, int frames, int imgbytes, int crc) {
        final ImageHeader header = new ImageHeader();
        header.setHeader(index, loop, delay, frames, imgbytes, 48);
        writeCommand(header);
    }
    
    private void __sendImageData(ImageFrame frame) {
        final ImageData data = new ImageData();
        data.setFrame(frame);
        writeCommand(data);
    }
}
