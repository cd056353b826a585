/*
 * Holds the settings an SC504-family terminal reports, on top of the GenericTc fields.
 * Sc504Server's handlers fill them one reply at a time, so each field keeps its Java default
 * (null, 0 or false) until its reply arrives. The setters only assign values, with no range or
 * null checks.
 */
package br.com.alvonia.tc.server.protocol.sc504;

import br.com.alvonia.tc.server.protocol.GenericTc;
import br.com.alvonia.tc.server.protocol.sc504.params.ArgSetupWiFi;

public class Sc504TC extends GenericTc {

    /**
     * Set only from Wi-Fi setup replies, which the server stores only for types other than TC_504,
     * so it stays null for TC_504.
     */
    private ArgSetupWiFi wifiSetup;
    private int brightness;
    private int volume;
    private boolean sensorOn;
    private boolean volumeOn;
    private boolean serverSearchOn;
    /**
     * Exhibition time exactly as reported, kept as a short.
     */
    private short timeExhib;
    private boolean cardOn;
    private boolean keyboardOn;
    
    public ArgSetupWiFi getWifiSetup() {
        return wifiSetup;
    }
    
    public void setWifiSetup(ArgSetupWiFi wifiSetup) {
        this.wifiSetup = wifiSetup;
    }
    
    public int getBrightness() {
        return brightness;
    }
    
    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }
    
    public int getVolume() {
        return volume;
    }
    
    public void setVolume(int volume) {
        this.volume = volume;
    }
    
    public boolean isSensorOn() {
        return sensorOn;
    }
    
    public void setSensorOn(boolean sensorOn) {
        this.sensorOn = sensorOn;
    }
    
    public boolean isVolumeOn() {
        return volumeOn;
    }
    
    public void setVolumeOn(boolean volumeOn) {
        this.volumeOn = volumeOn;
    }
    
    public boolean isServerSearchOn() {
        return serverSearchOn;
    }
    
    public void setServerSearchOn(boolean serverSearchOn) {
        this.serverSearchOn = serverSearchOn;
    }
    
    public short getTimeExhib() {
        return timeExhib;
    }
    
    public void setTimeExhib(short timeExhib) {
        this.timeExhib = timeExhib;
    }
    
    public boolean isCardOn() {
        return cardOn;
    }
    
    public void setCardOn(boolean cardOn) {
        this.cardOn = cardOn;
    }

    public boolean isKeyboardOn() {
        return keyboardOn;
    }

    public void setKeyboardOn(boolean keyboardOn) {
        this.keyboardOn = keyboardOn;
    }
    
}
