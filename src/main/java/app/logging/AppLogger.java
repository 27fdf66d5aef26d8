/*
 * Writes each message to logcat and can also append it to a per-day file in the directory from
 * LogStorage. File writes are queued on a single-thread executor and run through writeToFile under
 * a write lock, which hands the line to FileUtils.appendLine. The static context, fileEnabled flag
 * and MMKV config gate these writes: enqueueWrite does nothing without a context and storage
 * permission. logError and logThrowable also check fileEnabled, but logInfo queues a write without
 * checking it.
 */
package app.logging;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.util2.DateUtils;

/**
 * 日志输出到 logcat，并可写入本地文件
 */
public class AppLogger {

    /**
     * One worker thread, so queued writes run one at a time in the order they were submitted.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(1);
    private static ReadWriteLock lock = new ReentrantReadWriteLock();

    public static MMKV config = null;

    /**
     * Retention days and total size in MB, used when config is null or has no "files" or "size"
     * key.
     */
    public static long defaultDays = 3;
    public static long defaultSizeMb = 5;

    public static String tagPrefix = "YLog:";

    private static Context context;
    private static boolean fileEnabled;

    /**
     * Below API 23 the permission is granted at install, so this returns true there. Callers must
     * check that context is non-null first.
     */
    private static boolean hasWritePermission() {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
        // Without a config nothing reaches the file; the "logE" switch defaults to on.
        if (null != config && config.decodeBool("logE", true)) {
            String tranMsg = "[" + tag + "]:" + msg;

            if (fileEnabled) {
                enqueueWrite(tranMsg);
            }
        }
    }

    public static void logThrowable(String tag, Throwable e) {
        String tranMsg = tag + "\n  *********************************StackTrace err start*********************************";
        tranMsg += ("\n" + Log.getStackTraceString(e) + "\n  *********************************StackTrace err end*********************************");
        Log.i(tag, tranMsg);
        if (null != e)
            if (fileEnabled) {
                enqueueWrite(tranMsg);
            }
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
        String tranMsg = "[" + tag + "]:" + msg;
        enqueueWrite(tranMsg);

    }


    public static void enqueueWrite(final String msg) {
        // Skipped with no error when there is no context or no permission, so the message stays
        // only in logcat.
        if (null != context && hasWritePermission())
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Thread.currentThread().setName("YLog-file");
                    writeToFile(msg);
                }
            });
    }

    private static void writeToFile(String msg) {
        lock.writeLock().lock();
        try {
            String parFile = LogStorage.getLogDir();
            if (null != parFile) {
                String day = DateUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd");
                // The day string is concatenated directly onto the directory path, so one file per
                // day only lands inside it if getLogDir ends with a separator.
                File file = new File(parFile + day);
                if (!file.getParentFile().exists()) { //判断文件所在目录是否存在
                    // If the directory cannot be created, this message is dropped.
                    if (!file.getParentFile().mkdirs()) {
                        Log.d(tagPrefix, "writeFile: 创建目标文件所在目录失败！");
                    } else {
                        Log.d(tagPrefix, "writeFile 创建目标文件: " + file.getPath());
                        FileUtils.appendLine(msg, file);
                    }
                } else {
                    FileUtils.appendLine(msg, file);
                }
            }
        } catch (Exception e) {
            // Write failures go only to logcat; using the file logger here would queue another
            // write.
            Log.d(tagPrefix, "log2File: " + e.toString());
        } finally {
            lock.writeLock().unlock();
        }
    }
}
