/*
 * Request 184 whose payload is a media path as bytes. The byte constructor decodes the path with
 * readString, while the String constructor encodes it with the platform default charset.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDDeleteLocalMedia extends Tc504Command implements Tc504Command.Tc504Request {

	private String mediaPath;

	public IDDeleteLocalMedia(byte[] data) {
		super((short) 184, data);
		this.mediaPath = readString();
	}

	public IDDeleteLocalMedia(String mediaPath) {
		this(mediaPath.getBytes());
		// Replaces the decoded path, so getMediaPath returns the caller's exact string even when
		// the bytes would decode differently.
		this.mediaPath = mediaPath;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	@Override
	public String toString() {
		return String.format("%s (%s)", this.getClass().getSimpleName(),
				getMediaPath());
	}

}
