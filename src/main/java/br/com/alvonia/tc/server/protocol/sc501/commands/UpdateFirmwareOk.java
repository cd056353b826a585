package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.AbstractTcConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Envia o firmware da plataforma em blocos.
 * 
 */
public class UpdateFirmwareOk extends AbstractEmptyCommand
{
	/**
	 * Acknowledgement that also streams a firmware file over a connection.
	 */
	private static final long serialVersionUID = 1L;
	
	public final int CHUNK_SIZE = 65536;
	long sizeFile;
	byte[] tempBuffer;
	FileInputStream fis;

	public UpdateFirmwareOk()
	{
		super("#updatefirmware_ok\0");
	}
	
	/**
	 * @return true once the whole file and the finish command were written, false if the file
	 * could not be read, a write failed or the wait was interrupted.
	 */
	public boolean sendFirmware(final File file, final AbstractTcConnection connection)
	{
		int tamanhoFirwareAux=0;

		try{

			sizeFile = file.length();

			fis = new FileInputStream(file);		

			// Each read() lowers sizeFile, so the loop ends after ceil(length / 65536) chunks;
			// 150000 bytes gives 65536, 65536 and 18928.
			while (sizeFile!=0)
			{
				tempBuffer = read();
				tamanhoFirwareAux += tempBuffer.length;
				if (!connection.write(tempBuffer))
					return false;

			}		
			if(sizeFile == 0)
			{
				
				// Waits eight seconds after the last chunk before sending the finish command.
				Thread.sleep(8000);
				return connection.writeCommand(new FinishUpdateFirmware());
						
			}
		}catch(final Exception ex){
			ex.printStackTrace();
		}finally{
			if (fis != null) {
				try {
					fis.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	private byte[] read() {
		byte[] buffer;
		// The remaining-size counter moves forward even when the read fails.
		if (sizeFile > CHUNK_SIZE) {
			buffer = new byte[CHUNK_SIZE];
			sizeFile -= CHUNK_SIZE;
		} else {
			buffer = new byte[(int) sizeFile];
			sizeFile = 0;
		}

		try {
			// Reads until the whole chunk is filled.
			int offset = 0;
			while (offset < buffer.length) {
				final int count = fis.read(buffer, offset, buffer.length - offset);
				if (count == -1) {
					throw new java.io.IOException("EOF reached while trying to read the whole file");
				}
				offset += count;
			}
		} catch (final IOException e) {
			throw new IllegalStateException(e);
		}
		return buffer;
	}


}
