/*
 * Runnable that waits one second and then deletes a set of files: a text file, the file at a given
 * path, a temp file and a cache file. The cache file is removed twice, directly and through
 * FileUtils.
 */
package com.zx.device;

import java.io.File;

public class FileDeleteTask implements Runnable {
    public final File tempFile;
    public final String originPath;
    public final File jniTxtFile;
    public final File cacheFile;

    public FileDeleteTask(TaskOwner taskOwner, File jniTxtFile, String originPath, File tempFile, File cacheFile) {
        this.jniTxtFile = jniTxtFile;
        this.originPath = originPath;
        this.tempFile = tempFile;
        this.cacheFile = cacheFile;
    }

    @Override
    public void run() {
        try {
            // The pause runs before any deletion. If the thread is interrupted, control jumps to
            // the catch block and no file is deleted.
            Thread.sleep(1 * 1000L);
            jniTxtFile.delete();
            File originFile = new File(originPath);
            originFile.delete();
            tempFile.delete();
            cacheFile.delete();
            // Any exception thrown along the way stops the remaining deletions and is logged.
            FileUtils.delete(cacheFile);
        } catch (Throwable throwable) {
            ErrorLogger.log(throwable);
        }
    }
}
