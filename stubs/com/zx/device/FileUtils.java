/*
 * Stand-in for the device SDK's FileUtils (com.zx.device): deletes a file or a folder with its
 * contents.
 */
package com.zx.device;

import java.io.File;

public class FileUtils {

    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
