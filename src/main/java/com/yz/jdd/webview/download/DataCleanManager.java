package com.yz.jdd.webview.download;

import android.content.Context;

import java.io.File;

/**
 * Wipes what the app stored: caches, files (the H5 package among them), databases and settings.
 */
public class DataCleanManager {

    public static void cleanApplicationData(Context context) {
        cleanFolder(context.getCacheDir());
        // cleanFolder accepts null, which getExternalCacheDir returns without shared storage.
        cleanFolder(context.getExternalCacheDir());
        cleanFolder(context.getFilesDir());
        for (String database : context.databaseList()) {
            context.deleteDatabase(database);
        }
        // Clearing through the editor also empties the copies the process keeps in memory.
        File[] prefs = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        if (prefs != null) {
            for (File file : prefs) {
                String name = file.getName();
                if (name.endsWith(".xml")) {
                    // "settings.xml" opens the preferences named "settings"; commit writes at
                    // once, before the method returns.
                    context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE)
                            .edit().clear().commit();
                }
            }
        }
    }

    /** Deletes what folder holds, keeping the folder itself. */
    private static void cleanFolder(File folder) {
        File[] children = folder == null ? null : folder.listFiles();
        if (children != null) {
            for (File child : children) {
                H5DownFileUtils.deleteFile(child);
            }
        }
    }
}
