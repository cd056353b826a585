package br.com.alvonia.tc.server.util.version;

import br.com.alvonia.tc.server.Application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Verifies the lowest firmware version for which audio is available.
 *
 */
public class VersionsWithAudio {

    /**
     * Stores the lowest version which contains audio files.
     */
    private static int tc506mVersions;

    /**
     * Stores the lowest version which contains audio files.
     */
    private static int tc506Versions;

    /**
     * Stores the lowest version which contains audio files.
     */
    private static int tc508Versions;

    /**
     * Stores the lowest version which contains audio files.
     */
    private static int tc406Versions;

    /**
     * Creates or rewrites the version file and loads the versions from it.
     */
    public VersionsWithAudio() {
        // Order matters here. The file is created if it is missing, then always overwritten with
        // the built-in thresholds, and only then read back into the static fields.
        createVersionFile();
        updateVersionFile();
        fillVersionList();
    }

    /**
     *  Reads the versions from the version file and stores each one in its field
     */
    private void fillVersionList(){
        // Each line is expected to be "NAME,number". A line without a comma throws
        // ArrayIndexOutOfBoundsException, and a non-numeric value throws NumberFormatException;
        // neither is caught by the IOException handler.
        try {
            BufferedReader file = new BufferedReader(new FileReader(new File(Application.APP_DIR, "AudioVersions.VERSIONS")));
            String aux;
            String[] aux2;
            while ((aux = file.readLine()) != null) {
                aux2 = aux.split(",");
                // Names are compared exactly, so "TC506M" never falls through to the "TC506"
                // branch.
                if (aux2[0].equals("TC506M")) {
                    tc506mVersions = Integer.parseInt(aux2[1]);
                }
                else if (aux2[0].equals("TC406")){
                    tc406Versions = Integer.parseInt(aux2[1]);
                }
                else if (aux2[0].contentEquals("TC506")){
                    tc506Versions = Integer.parseInt(aux2[1]);
                }
                else if (aux2[0].equals("TC508")){
                    tc508Versions = Integer.parseInt(aux2[1]);
                }
            }
            // If readLine throws, this close is skipped and the reader stays open.
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * This method verify if the file with the versions exists if not it creates the file.
     */
    private void createVersionFile() {
        // Only TC406 and TC506M are written, so tc506Versions and tc508Versions keep their default
        // of 0. That makes every parsable version count as having audio for those two types.
        if (!new File(Application.APP_DIR, "AudioVersions.VERSIONS").exists()) {
            try {
                List<String> list = new ArrayList<>();
                list.add("TC406,200");
                list.add("TC506M,330");
                BufferedWriter writer = new BufferedWriter(new FileWriter(new File(Application.APP_DIR, "AudioVersions.VERSIONS")));

                for (String s : list) {
                    writer.write(s + "\n");
                }

                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *This method writes the current versions of the support packages into the version file
     */
    private void updateVersionFile() {
        // This always rewrites the file with the same built-in entries, so any values edited into
        // the file are lost on each construction.
        if (new File(Application.APP_DIR, "AudioVersions.VERSIONS").exists()) {
            try {
                List<String> list = new ArrayList<>();
                list.add("TC406,200");
                list.add("TC506M,330");

                BufferedWriter writer = new BufferedWriter(new FileWriter(new File(Application.APP_DIR, "AudioVersions.VERSIONS")));

                for (String s : list)
                    writer.write(s + "\n");

                writer.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Verifies if the version of the connected TC506M firmware contains audio files.
     *
     * @param version
     * @return 'True' if it is version equal or superior to the first one that contains audio and 'False' if not.
     */
    public static boolean isTC506MAudio (String version) {
        // The static thresholds are 0 until a VersionsWithAudio has been constructed. The version
        // must be plain digits, or parseInt throws.
        if (Integer.parseInt(version) >= tc506mVersions){
            return true;
        }
        else return false;
    }

    /**
     * Verifies if the version of the connected TC406 firmware contains audio files.
     *
     * @param version
     * @return 'True' if it is version equal or superior to the first one that contains audio and 'False' if not.
     */
    public static boolean isTC406Audio (String version){
        if(version == null || version.isEmpty())
            return false;

        // Non-digits are removed first, then dots, so "v2.00" becomes "200". Because the dot is
        // gone, the "4.0" comparison below never matches.
        version = version.replaceAll("[^\\d.]", "");
        version = version.replace(".","");
        if (Integer.parseInt(version) >= tc406Versions && !version.equals("4.0")){
            return true;
        }
        else return false;
    }

    /**
     * Verifies if the version of connected TC506 firmware contains audio files.
     *
     * @param version
     * @return 'True' if it is version equal or superior to the first one that contains audio and 'False' if not.
     */
    public static boolean iTC506Audio (String version){
        if (Integer.parseInt(version) >= tc506Versions){
            return true;
        }
        else return false;
    }

    /**
     * Verifies if the version of connected TC508 firmware contains audio files.
     *
     * @param version
     * @return 'True' if it is version equal or superior to the first one that contains audio and 'False' if not.
     */
    public boolean isTC508Audio (String version){
        if (Integer.parseInt(version) >= tc508Versions){
            return true;
        }
        else return false;
    }
}
