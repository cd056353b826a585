package br.com.alvonia.tc.server.customer;

/**
 * Keeps the last media file chosen in the media dialog (shared, static). Only the 002 media panels,
 * which are not built, read it back.
 */
public class PassParameter {

    /**
     * These fields are static, so every caller shares one last choice and each setter overwrites
     * it. Nothing here keeps the three fields consistent with each other.
     */
    private static String fileName;
    private static String filePath;
    private static boolean internalMemory;

    public static void setFileName(String fileName) {
        PassParameter.fileName = fileName;
    }

    public static void setFilePath(String filePath) {
        PassParameter.filePath = filePath;
    }

    public static void setInternalMemory(boolean internalMemory) {
        PassParameter.internalMemory = internalMemory;
    }
}
