/*
 * Asks a terminal to send its media configuration file by writing an IDvRecvFile request. The
 * requested path depends on the terminal type: TC_504 gets APPS/images.cfg, and every other type
 * gets CONF_DIR/all_medias.conf.
 */
package br.com.alvonia.tc.server.protocol.sc504;

import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvRecvFile;
import br.org.mivenia.event.comm.DataBuffer;

public class Sc504Utils {

    public static final String ALL_MEDIAS_CONF_PATH_504 = "APPS/images.cfg";
    public static final String ALL_MEDIAS_CONF_PATH = "CONF_DIR/all_medias.conf";

    public static void requestAllMediasConf(AbstractTcConnection connection) {

        // The path is put into a DataBuffer with length 128 and read back out, and the value read
        // back becomes the request's path.
        DataBuffer dataBuffer = new DataBuffer();
        
        if (connection.getTerminalType() != TerminalType.TC_504) {
            dataBuffer.putString(Sc504Utils.ALL_MEDIAS_CONF_PATH, 128);
        } else {
            dataBuffer.putString(Sc504Utils.ALL_MEDIAS_CONF_PATH_504, 128);
        }

        String filePath = dataBuffer.readString();
        System.out.println("DIRETORIO 1:" + filePath);

        IDvRecvFile cmd = new IDvRecvFile(filePath);

        connection.writeCommand(cmd);
    }

}
