/*
 * Request 39 carrying an exhibition time as one short through WordCommand. toString labels the
 * value in seconds, so a time of 10 prints as "exhibition time: 10 s".
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDbSetTimeExhib extends WordCommand implements Tc504Command.Tc504Request {
	
	public IDbSetTimeExhib(short time) {
		super((short) 39, time);
	}
	
	public IDbSetTimeExhib(byte[] data) {
		super((short) 39, data);
	}

	public short getExhibitionTime() {
		return super.getShortValue();
	}

	@Override
	public String toString() {
		return String.format("%s (exhibition time: %s s)",this.getClass().getSimpleName(), getExhibitionTime());
	}

}
