/*
 * Request 153 whose payload is a serialized ArgSetupWiFi. Both value-taking constructors build or
 * take an ArgSetupWiFi, serialize it and pass the bytes to the byte constructor. That constructor
 * parses them into a fresh ArgSetupWiFi, so getArgSetupWiFi and toString always show the decoded
 * settings.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.com.alvonia.tc.server.protocol.WiFiSecurity;
import br.com.alvonia.tc.server.protocol.WifiMode;
import br.com.alvonia.tc.server.protocol.sc504.params.ArgSetupWiFi;

public class IDvSetSetupWiFiTc504 extends Tc504Command implements Tc504Command.Tc504Request {

	private final ArgSetupWiFi argSetupWiFi;

	public IDvSetSetupWiFiTc504(ArgSetupWiFi argSetupWifi) {
		this(argSetupWifi.getSerializedData());
	}

	public IDvSetSetupWiFiTc504(boolean wifiEnabled, WifiMode mode, String ssid, int channel, WiFiSecurity security, String key) {
		this(new ArgSetupWiFi(wifiEnabled, mode, ssid, channel, security, key).getSerializedData());
	}




	public IDvSetSetupWiFiTc504(byte[] data) {
		super((short) 153, data);
		this.argSetupWiFi = new ArgSetupWiFi(data);
	}

	public ArgSetupWiFi getArgSetupWiFi() {
		return argSetupWiFi;
	}

	@Override
	public String toString() {
		return String.format("%s (%s)", this.getClass().getSimpleName(), getArgSetupWiFi().toString());
	}


}
