/*
 * Wraps one ImageFrame as a heap command whose serialized data is the frame's data and delay, from
 * getDataAndDelay. A frame must be set through one of the setFrame overloads before serialization.
 * Otherwise getSerializedPayload throws IllegalArgumentException.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.util.ImageFrame;
import br.org.mivenia.event.comm.AbstractHeapCommand;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class ImageData extends AbstractHeapCommand
{
	private static final long serialVersionUID = 1L;
	
	private ImageFrame frame;

	public ImageData()
	{
	}
	
	public final ImageFrame getFrame()
	{
		return frame;
	}
	
	/**
	 * Builds a new frame from the image and delay, replacing any earlier frame.
	 */
	public void setFrame(final BufferedImage image, final short delay) throws IOException
	{
		frame = new ImageFrame();
		frame.setData(image);
		frame.setDelay(delay);
	}
	
	public void setFrame(final ImageFrame imgFrame)
	{
		frame = imgFrame;
	}
	
	@Override
	protected final byte[] getSerializedData()
	{
		return getSerializedPayload();
	}

	protected byte[] getSerializedPayload()
	{
		if (frame == null || frame.getDataArray() == null)
			throw new IllegalArgumentException("Null/Empty Frame");
		
		return frame.getDataAndDelay();
	}
	
	@Override
	public String toString()
	{
		return "(IMAGE DATA)";
	}
}
