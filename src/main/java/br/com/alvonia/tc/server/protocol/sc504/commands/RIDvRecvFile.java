/*
 * Describes the outcome of a file request: the requested name plus the local File it resolved to,
 * where a null File means not found. It is built locally and never serialized.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

import java.io.File;
import java.io.IOException;

public class RIDvRecvFile extends Tc504Command implements Tc504Command.Tc504Response {



    private final String filename;

    private final File receivedFile;

    public RIDvRecvFile(String filename, File receivedFile) {

        super(Sc504CommDefs.R_ID_V_RECV_FILE);


        System.out.println("Main File :"+filename);
        System.out.println("Local memory :"+receivedFile);

        // A null or empty filename is rejected even when receivedFile is null.
        if (filename == null || filename.isEmpty())
            throw new IllegalArgumentException("Null/Empty filename");

        // A null file is allowed and makes isFound return false; a non-null file must exist and
        // must not be a directory.
        if(receivedFile!=null){
            try {

                if(!receivedFile.exists()){

                    throw new IllegalArgumentException("receivedFile does not exist: "
                            +  receivedFile.getCanonicalPath());

                }else if(receivedFile.isDirectory()){

                    throw new IllegalArgumentException("receivedFile points to a directory: "
                            + receivedFile.getCanonicalPath());
                }

            } catch (IOException e) {
                // getCanonicalPath is called only to build the error message; it can throw
                // IOException, which is rethrown unchecked.
                throw new RuntimeException(e);
            }


        }

        this.filename = filename;


        this.receivedFile = receivedFile;

    }

    public RIDvRecvFile(String filename) {
        this(filename, null);
    }



    public String getFilename() {
        return filename;
    }

    public boolean isFound() {
        return receivedFile != null;
    }

    public File getReceivedFile() {
        return receivedFile;
    }


    /**
     * Overrides the frame writer so that every call throws, so this object cannot be turned into
     * bytes.
     */
    @Override
    public byte[] getSerializedData() {
        throw new UnsupportedOperationException("This command should not be send explicitly");
    }

    @Override
    public String toString() {
        return String.format("%s (file: %s, found: %s)",
                getClass().getSimpleName(),
                getFilename(),
                isFound());
    }

}
