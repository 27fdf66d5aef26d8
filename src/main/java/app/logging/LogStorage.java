/*
 * Holds the log directory path and deletes single files by path. getLogDir may return null, and
 * callers then skip all file work.
 */
package app.logging;

import java.io.File;

/**
 * 处理本地存储的有关操作
 */
public class LogStorage {
    private static String logDir;

    public static boolean deleteFile(String fileName) {

        boolean flag = false;

        File file = new File(fileName);

        // Returns true whenever a regular file existed, whatever delete returned.
        if (file.isFile() && file.exists()) {

            file.delete();

            flag = true;

        }

        return flag;
    }

    public static String getLogDir() {
        return logDir;
    }
}
