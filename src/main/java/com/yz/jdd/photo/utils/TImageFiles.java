package com.yz.jdd.photo.utils;

import android.net.Uri;

import com.yz.jdd.base.MyApplication;

import java.io.File;

/**
 * New files for pictures, in the app's cache (which the FileProvider shares with the camera).
 */
public class TImageFiles {

    /**
     * Part of the name so that two files made in the same millisecond still differ.
     */
    private static int count;

    /** A file that does not exist yet, ending with extension (".jpg", ".png"). */
    public static synchronized File getTempFile(String extension) {
        File dir = MyApplication.application.getExternalCacheDir();
        if (dir == null) {
            // getExternalCacheDir is null when shared storage is not available.
            dir = MyApplication.application.getCacheDir();
        }
        dir = new File(dir, "takephoto");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + "_" + (++count) + extension);
    }

    /** The file:// Uri of a new JPEG file. */
    public static Uri getTempFileUri() {
        return Uri.fromFile(getTempFile(".jpg"));
    }
}
