package br.com.alvonia.tc.server.customer;

/**
 * Hands the last chosen media file from the media dialog to the panel that opened it. The values
 * are shared (static): a new PassParameter reads what an earlier one set.
 */
public class PassParameter {

    private static String fileName;
    private static String filePath;
    private static boolean internalMemory;

    public static String getFileName() {
        return fileName;
    }

    public static void setFileName(String fileName) {
        PassParameter.fileName = fileName;
    }

    public static String getFilePath() {
        return filePath;
    }

    public static void setFilePath(String filePath) {
        PassParameter.filePath = filePath;
    }

    public static boolean isInternalMemory() {
        return internalMemory;
    }

    public static void setInternalMemory(boolean internalMemory) {
        PassParameter.internalMemory = internalMemory;
    }
}
