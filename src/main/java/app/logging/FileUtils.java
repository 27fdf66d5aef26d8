/*
 * Appends timestamped lines to a log file and prunes the log directory. Age pruning runs whenever
 * a new day file is created, and size pruning runs once every 500 appends. Both prunes delete any
 * entry whose name is not an 8-character day stamp.
 */
package app.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.util2.DateUtils;

public class FileUtils {


    /**
     * Not synchronized itself; calls from AppLogger.writeToFile hold its write lock.
     */
    private static int writeCount = 0;//清理文件以500次调用为一次处理基准
    /**
     * 根据配置按天数删除文件
     */
    private static void trimByAge() {
        String parFile = LogStorage.getLogDir();
        if (null != parFile) {
            File file = new File(parFile);
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (null != files && 0 != files.length) {
                    String name;
                    for (File f : files) {
                        name = f.getName();
                        // Anything without an 8-character name cannot be a yyyyMMdd day file, so
                        // it is removed.
                        if (8 != name.length()) {
                            boolean delete = f.delete();
                            AppLogger.logInfo("FileUtils", "delete day:" + f.getPath() + "  " + delete);
                            continue;
                        }
                        long time = DateUtils.parseDate(name, "yyyyMMdd").getTime();
                        AppLogger.logInfo("FileUtils", "  存储天数 : " + (null == AppLogger.config ? AppLogger.defaultDays : AppLogger.config.decodeLong("files", AppLogger.defaultDays)));
                        //每次创建新文件都会执行本方法；时间解析为0或超出保存天数的文件会被删除
                        if (0 == time || (System.currentTimeMillis() - time) >= (null == AppLogger.config ? AppLogger.defaultDays : AppLogger.config.decodeLong("files", AppLogger.defaultDays)) * (1000 * 60 * 60 * 24)) {
                            boolean delete = f.delete();
                            AppLogger.logInfo("FileUtils", "delete day:" + f.getPath() + "  " + delete);
                        }
                    }
                }
            }
        }
    }

    /**
     * 按文件大小删除文件
     */
    private static void trimBySize() {
        String parFile = LogStorage.getLogDir();
        if (null != parFile) {
            File file = new File(parFile);
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (null != files && 0 != files.length) {
                    long sum = 0;
                    int minName = Integer.MAX_VALUE;
                    for (File f : files) {
                        String name = f.getName();
                        // Names of 8 characters that fail parseInt count as 0 and are deleted on
                        // the next check.
                        if (null != name && 8 == name.length()) {
                            int temp;
                            try {
                                temp = Integer.parseInt(name);
                            } catch (Exception e) {
                                AppLogger.logError("FileUtils", "name parse int err, name:" + name);
                                temp = 0;
                            }
                            if (0 == temp) {
                                boolean delete = f.delete();
                                AppLogger.logInfo("FileUtils", "delete size:" + f.getPath() + "  " + delete);
                            } else {
                                sum += f.length();
                                minName = Math.min(minName, temp);
                            }
                            // The running total is checked after each file against MB * 1024 *
                            // 1024, for example 5 gives 5,242,880 bytes. Once over the limit, the
                            // file with the smallest numeric name seen so far is deleted; with
                            // yyyyMMdd names that is the oldest day among those counted.
                            if (sum > (null == AppLogger.config ? AppLogger.defaultSizeMb : AppLogger.config.decodeLong("size", AppLogger.defaultSizeMb)) * 1024 * 1024) {
                                LogStorage.deleteFile(parFile + minName);
                            }
                            continue;
                        }
                        boolean delete = f.delete();
                        AppLogger.logInfo("FileUtils", "delete size:" + f.getPath() + "  " + delete);
                    }
                }
            }
        }
    }

    public static void appendLine(String message, File targetFile) {
        FileWriter fileWriter = null;
        try {
            // Trace: calls 1 to 500 raise the count to 500. Call 501 trims, resets to 0, then
            // counts 1, so size pruning runs once per 500 writes.
            if (writeCount / 500 >= 1) {                             //每500次写入检查一次文件大小
                FileUtils.trimBySize();
                writeCount = 0;
            }
            writeCount++;
            if (!targetFile.exists()) {
                // A missing file means the first write of a new day, which also triggers age
                // pruning.
                targetFile.createNewFile();
                FileUtils.trimByAge();
            }
            // Append mode; each line is the formatted time, two spaces, the message and a newline.
            fileWriter = new FileWriter(targetFile, true);
            fileWriter.write(DateUtils.formatDate(System.currentTimeMillis()) + "  " + message + "\n");
        } catch (IOException e) {
            //写入失败时忽略，仅关闭文件
        } finally {
            if (null != fileWriter) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e) {
                    // This goes through AppLogger, which can queue a file write of its own.
                    AppLogger.logThrowable("FileUtils", e);
                }
            }
        }
    }
}
