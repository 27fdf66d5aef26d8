/*
 * Static helpers for files on external storage: reading and writing text or bytes, copying,
 * deleting files and whole directory trees, zipping the log folder, and building paths under
 * Android/data/<package> below the storage root. Daily logs go to <package>/log/ under the storage
 * root as "log" plus a yyyy-MM-dd date plus ".txt". controlFileNum uses that naming to remove a
 * file when the folder holds too many. The path builders return StringBuffers, and
 * createExternalFilesDir walks them segment by segment to create missing folders before the write
 * methods open their streams. Instance methods are reached through the one instance held for
 * getInstance. Many methods catch errors and report them through false, null, "" or "0".
 */
package com.com.yunzong.rainbowbridge.command;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.util2.IOUtils;
import app.util2.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件工具类
 */
public final class FileUtils {

    /**
     * FILE_NAME and FILE_NAME_SUFFIX frame the daily log names. getFileNames depends on the
     * 3-character prefix "log" when it cuts out the date part.
     */
    public static final String FILE_NAME = "log";
    public static final String FILE_NAME_SUFFIX = ".txt";
    private static final String ROOT_DIR = "yz";                            // 根目录，文件存放在sdcard下该目录中

    /**
     * Both paths are relative to PATH: zipFolder() packs the LOG_PATH folder and writes the
     * archive into ZIP_PATH.
     */
    public static final String LOG_PATH  = "com.yz.jdd/.log/";
    public static final String ZIP_PATH  = "com.yz.jdd/.zip/";
    /**
     * Evaluated once when the class loads. The trailing "/" lets relative parts be appended
     * directly.
     */
    public static final String PATH      = Environment.getExternalStorageDirectory().getPath() + "/";
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static       FileUtils fileUtils = new FileUtils();                 // 实例

    private static final String LOGTAG           = "crossbm";

    private FileUtils() {
    }

    /**
     * 静态工厂方法
     */
    public static FileUtils getInstance() {
        return fileUtils;
    }

    /**
     * 判断是否存在sd卡
     */
    public static boolean isSDCardAvailable() {
        // True only for the MEDIA_MOUNTED state, so a read-only mount, which reports its own
        // state, gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getExternalStoragePath() {
        // Builds storage root + ROOT_DIR with a trailing separator but does not create the folder.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ROOT_DIR + File.separator;
        return path;
    }

    /**
     * 从文件中获取文本
     *
     * @param filePath
     * @return
     */
    public static String getFile(String filePath) {
        // Returns null for a missing file or an I/O error. Otherwise it reads into a buffer sized
        // by available(), which for a local file is its length.
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] data = new byte[fis.available()];
            fis.read(data);

            IOUtils.closeQuietly(fis);
            // Decodes with the platform default charset.
            String txt = new String(data);
            return txt;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 写文字到文件
     *
     * @param txt
     * @param filePath
     * @param append   true ->在文件后继续写入
     * @return
     */
    public static boolean writeFile(String txt, String filePath, boolean append) {
        // Encodes with the platform default charset, then uses the byte version below.
        return writeFile(txt.getBytes(), filePath, append);
    }

    /**
     * 写数据到指定文件
     *
     * @param data     数据
     * @param filePath 文件名
     * @param append   true ->在文件后继续写入
     * @return
     */
    public static boolean writeFile(byte[] data, String filePath, boolean append) {
        // With append false, an existing file is deleted and recreated empty. Parent folders are
        // not created, so a missing parent makes createNewFile throw, and the method logs it and
        // returns false. It also returns false when the file is not writable.
        RandomAccessFile raf = null;
        boolean result       = false;
        try {
            File f = new File(filePath);
            if (f.exists()) {
                if (!append) {
                    f.delete();
                    f.createNewFile();
                }
            } else {
                f.createNewFile();
            }
            if (f.canWrite()) {

                raf = new RandomAccessFile(f, "rw");
                // Seeking to the current length makes the write append. After the recreate above
                // the length is 0, so the data starts at the beginning.
                raf.seek(raf.length());
                raf.write(data);
                result = true;
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        } finally {
            IOUtils.closeQuietly(raf);
        }
        return result;
    }

    /**
     * 写入文件到指定的路径
     *
     * @param is           输入流
     * @param filePathName 文件名
     */
    public static boolean writeFile(InputStream is, String filePathName, boolean deleteifexist) {
        // Copies only when the target is absent after the optional delete. With deleteifexist
        // false and an existing file, nothing is written and false is returned. The stream passed
        // in goes to closeQuietly in the finally block in every case, so callers must not reuse
        // it.
        FileOutputStream fos = null;
        boolean result       = false;
        try {
            File file = new File(filePathName);
            if (deleteifexist && file.exists()) {
                file.delete();
            }
            if (!file.exists() && is != null) {
                // A bare file name has no parent, so new File(null) throws NullPointerException,
                // which the catch turns into false.
                String dirPath = file.getParent();
                File dir = new File(dirPath);
                dir.mkdirs(); //创建文件夹

                int byteCount;
                byte[] bytes = new byte[1024];

                fos = new FileOutputStream(file);
                while ((byteCount = is.read(bytes)) != -1) {
                    fos.write(bytes, 0, byteCount);
                }
                result = true;
            }
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(is);
        }
        return result;
    }

    /**
     * 获取文件大小
     */
    private long getFileSize(File file) {
        // Adds the lengths of all files below the folder, recursing into subfolders. If the path
        // is not a readable directory, listFiles gives null and reading its length throws;
        // getFileSize(Context) catches that and returns "0".
        long size = 0;
        File[] fileList = file.listFiles();
        int count=fileList.length;
        for (int i = 0; i < count; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getFileSize(fileList[i]);
            } else {
            size = size + fileList[i].length();
            }
        }
        return size;
    }


    /**
     * 单位转换
     */
    public String formatFileSize(long length) {
        String result;
        // "#.00" always prints two decimals and drops a leading zero: 1536 gives "1.50K", 512
        // gives "512.00B", 0 gives ".00B".
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        // Thresholds are powers of 1024, and 1024*1024*1024 still fits in an int, so the
        // comparisons do not overflow.
        if (length < 1024) {
            result = decimalFormat.format((double) length) + "B";
        } else if (length < 1024 * 1024) {
            result = decimalFormat.format((double) length / 1024) + "K";
        } else if (length < 1024 * 1024 * 1024) {
            result = decimalFormat.format((double) length / (1024 * 1024)) + "M";
        } else {
            result = decimalFormat.format((double) length / (1024 * 1024 * 1024)) + "G";
        }
        return result;
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String sPath) {
        // Only regular files are deleted; a directory or a missing path returns false.
        File file = new File(sPath);
        if (file.isFile() && file.exists()) {
            if (file.delete()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 删除文件夹以及目录下的文件
     *
     * @param sPath
     * @return
     */
    public static boolean DeleteFolder(String sPath) {

        // Sends directories to the recursive delete and plain files to deleteFile. A missing path
        // returns false.
        File file = new File(sPath);
        if (!file.exists()) {
            return false;
        }
        if (file.isFile() == false) {
            return deleteDirectory(sPath);
        } else {
            return deleteFile(sPath);
        }
    }

    /**
     * 删除目录以及目录下的文件
     *
     * @param sPath
     * @return
     */
    public static boolean deleteDirectory(String sPath) {
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (sPath.endsWith(File.separator) == false) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // flag keeps the result of the last child delete. The loop stops at the first failure and
        // leaves the remaining entries in place.
        boolean flag     = true;
        //删除文件夹下的所有文件(包括子目录)
        File[]  dirFiles = dirFile.listFiles();
        int count=dirFiles.length;
        for (int i = 0; i < count; i++) {
            //删除子文件
            if (dirFiles[i].isFile()) {
                flag = deleteFile(dirFiles[i].getAbsolutePath());
                if (flag == false) {
                    break;
                }
            } //删除子目录
            else {
                flag = deleteDirectory(dirFiles[i].getAbsolutePath());
                if (flag == false) {
                    break;
                }
            }
        }
        // After any failed child the directory itself is kept, since a non-empty directory cannot
        // be removed.
        if (flag == false) {
            return false;
        }
        //删除当前目录
        return dirFile.delete();
    }


    /**
     * Returns true when the path is already a directory, otherwise the result of mkdirs. A path
     * held by a plain file therefore gives false.
     */
    public static boolean createDirs(String path) {

        File file = new File(path);
        if (file != null && file.exists() && file.isDirectory())//已经存在了
        {
            return true;
        } else {
            return file.mkdirs();
        }
    }

    /**
     * Does nothing when the source is missing and overwrites the target. The target's parent
     * folder must already exist, or the error is only printed.
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //判断文件是否存在
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }


    /**
     * Returns null for a missing path, a non-directory or an empty folder. Entry order from
     * listFiles is not guaranteed to be sorted.
     */
    public static String[] getFileNames(String path) {
        File file = new File(path);
        File[] fileSs = file.listFiles();
        if (null != fileSs) {
            if (0 != fileSs.length) {
                String[] fileNames = new String[fileSs.length];
                for (int a = 0; a < fileSs.length; a++) {
                    // Characters 3 to 12 are the 10-character date in "log" + "yyyy-MM-dd" +
                    // ".txt". A name shorter than 13 characters throws
                    // StringIndexOutOfBoundsException.
                    String fileName = fileSs[a].getName().substring(3, 13);
                    fileNames[a] = fileName;
                }
                return fileNames;
            }
        }

        return null;
    }

    /**
     * When the log folder holds more than num names, it rebuilds the path of the first listed name
     * and deletes only that one file. For example, num 3 with 5 files deletes one and leaves 4.
     * Returns false when nothing was deleted.
     */
    public static boolean controlFileNum(Context context, int num) {
        int count                   = 0;
        String[] fileNames          = null;
        String sdPath               = PATH;
        // The same folder that writeFileToSDCard(Context, String) writes into.
        String fileNamePath         = sdPath + context.getApplicationContext().getPackageName() + "/log/";
        String delFileNamePath      = null;
        String splitStr             = "log";
        boolean success             = false;
        fileNames = FileUtils.getFileNames(fileNamePath);
        if (null == fileNames) {
            return success;
        }
        count = fileNames.length;
        if (count > num) {
            delFileNamePath = fileNamePath + splitStr + fileNames[0] + FILE_NAME_SUFFIX;
            success = FileUtils.deleteFile(delFileNamePath);
            return success;
        }
        return success;
    }


    /**
     * 在SD卡上创建文件
     */
    public static boolean writeFileToSDCard(Context context, String info) {
        // Appends one entry to today's log file under <package>/log/, creating the folder on first
        // use and trimming the file count when the folder already exists. Returns false when
        // storage is not mounted or the write fails.
        boolean success   = false;
        String  state     = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Log.w("writeFileToSDCard:", "SD卡不存在或无法使用...");
            return success;
        } else {

            String sdPath             = PATH;
            String fileNamePath       = sdPath + context.getApplicationContext().getPackageName() + "/log/";
            File directory = new File(fileNamePath);
            if (!directory.exists()) {
                directory.mkdirs();// 先创建文件夹
            } else {
                //保存3天的日志
                controlFileNum(context, 3);
            }
            Date mDate = new Date();
            long timeMillis = System.currentTimeMillis();
            mDate.setTime(timeMillis);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String strDate            = formatter.format(mDate);
            String fileName           = fileNamePath + FILE_NAME + strDate + FILE_NAME_SUFFIX;
            File file = new File(fileName);
            // 每次写入时，都换行写
            String strContent = info + "\r\n ";
            try {
                boolean isExists = file.exists();
                // Appends when the file exists and creates it otherwise. Text is encoded with the
                // platform default charset.
                FileWriter fileWriter = new FileWriter(fileName, isExists);
                BufferedWriter bw = new BufferedWriter(fileWriter);

                bw.write(strContent);
                // Each entry ends with two CRLF sequences, each followed by a space.
                bw.write("\r\n ");
                bw.close();
                fileWriter.close();
                success = true;
            } catch (Exception e) {
                Log.w("writeFileToSDCard:", e.getMessage());
                e.printStackTrace();
                return success;
            }

        }
        return success;
    }


    /**
     * 压缩文件夹
     */
    public static String zipFolder() {
        // Names the archive with a timestamp to the second. The whole ZIP_PATH folder is deleted
        // first, so only the new archive remains there. The archive path is returned even when
        // zipping failed.
        long timeMillis = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = formatter.format(new Date(timeMillis));
        String zipName          = null;
        String sdPath           = PATH;

        String targetPath       = sdPath + ZIP_PATH;
        String srcFolder        = sdPath + LOG_PATH;
        boolean fileIsExist     = true;
        File directory = new File(targetPath);
        if (directory.exists()) {
            fileIsExist = FileUtils.deleteDirectory(targetPath);// 先删除文件夹
            String message = "是否删除成功？----->" + fileIsExist;
            Log.w("", message);
        }

        // Recreates the target folder after the delete so the archive can be written into it.
        directory.mkdirs();
        zipName = targetPath + "zip" + timestamp + ".zip";
        // 创建Zip包
        try {
            zipFolder(srcFolder, zipName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return zipName;
    }

    /**
     * 将文件夹下的文件打包
     *
     * @param inputFileName 输入一个文件夹
     * @param outputFileName 输出一个压缩文件(打包后的文件)
     * @throws Exception
     */
    public static void zipFolder(String inputFileName, String outputFileName) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outputFileName));
        File file             = new File(inputFileName);
        zipFiles(file.getParent() + File.separator, file.getName(), out);
        out.finish();
        out.close();
    }

    /**
     * Recurses through the tree, writing each file's bytes under its relative name. A folder with
     * no entries still gets an entry ending in a separator, so it survives in the archive.
     */
    private static void zipFiles(String folderPath, String filePath, ZipOutputStream zipOut) throws Exception {
        if (zipOut == null) {
            return;
        }
        File file = new File(folderPath + filePath);
        //判断是不是文件
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(filePath);
            try (FileInputStream inputStream = new FileInputStream(file)) {
                zipOut.putNextEntry(zipEntry);
                int    len;
                byte[] buffer = new byte[4096];
                while ((len = inputStream.read(buffer)) != -1) {
                    zipOut.write(buffer, 0, len);
                }
            }
            zipOut.closeEntry();
        } else {
            //文件夹
            String   fileList[] = file.list();
            //没有子文件和压缩
            if (fileList == null || fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(filePath + File.separator);
                zipOut.putNextEntry(zipEntry);
                zipOut.closeEntry();
            }
            //子文件和递归
            else {
                int count=fileList.length;
                for (int i = 0; i < count; i++) {
                    zipFiles(folderPath, filePath + File.separator + fileList[i], zipOut);
                }
            }
        }
    }


    /**
     * 文件是否存在
     *
     * @param path
     * @return
     */
    public static boolean isExists(String path) {
        // A null or empty path returns false without touching the file system.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        return file.exists();
    }


    /**
     * 读取文本
     *
     * @param filePath 文件路径
     * @return
     */
    public static String readFile(String filePath) {
        // Returns "" for an empty path, a missing file or any error, the same result as an empty
        // file.
        try {
            if (TextUtils.isEmpty(filePath)) {
                return "";
            }

            File file = new File(filePath);
            if (!file.exists()) {
                return "";
            }

            BufferedReader reader = new BufferedReader(new FileReader(file));
            StringBuffer   sb     = new StringBuffer();
            // readLine strips line breaks and none are added back, so "a\nb" comes back as "ab".
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 写文件到SDCard
     *
     * @param cont     写入的内容
     * @param sdPath   目录，为空时使用默认目录
     * @param fileName 文件名
     * @return
     */
    public static boolean writeFileToSDCard(String cont, String sdPath, String fileName) {

        // Overwrites the named file with cont plus "\r\n ". The fileName is appended directly, so
        // a custom sdPath must end with a separator. Empty content writes nothing and returns
        // false.
        boolean success = false;
        String state   = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Log.w("writeFileToSDCard:", "SD卡不存在或无法使用...");
            return success;
        }

        if (TextUtils.isEmpty(cont)) {
            return success;
        }
        if (TextUtils.isEmpty(sdPath)) {
            // Default folder used when no directory is given.
            sdPath = PATH + "bridgedata/";
        }

        File directory = new File(sdPath);
        if (!directory.exists()) {
            directory.mkdirs();// 先创建文件夹
        }
        String filePath="";
        filePath=sdPath+fileName;
        File file = new File(filePath);
        try {
            FileWriter fileWriter = new FileWriter(file, false);
            BufferedWriter bw = new BufferedWriter(fileWriter);
            String strContent = cont + "\r\n ";
            bw.write(strContent);
            bw.close();
            fileWriter.close();
            success = true;
        } catch (Exception e) {
            Log.w("writeFileToSDCard:", e.getMessage());
            e.printStackTrace();
        }

        return success;

    }

    private static StringBuffer getRootDir() throws Exception {
        //获得sdcard 目录
        File sdDir = Environment.getExternalStorageDirectory();
        // A new buffer on each call, so callers can append to it freely.
        return new StringBuffer().append(sdDir);
    }

    /**
     * 返回外置存储 ProjectName 的子目录
     */
    private static StringBuffer getExternalFilesDir(Context context, String path) throws Exception {
        // Builds the relative path "Android/data/<package>" with no leading separator, then adds
        // path. A path that starts with the separator is appended as is; otherwise a separator is
        // inserted, so "db" gives "Android/data/<package>/db". A null path adds nothing.
        String packageName = context.getPackageName();
        StringBuffer sb = new StringBuffer();
        sb.append("Android");
        sb.append(File.separator);
        sb.append("data");
        sb.append(File.separator);
        sb.append(packageName);
        if (path != null) {
            if (path.indexOf(File.separator) == 0) {
                sb.append(path);
            } else {
                sb.append(File.separator);
                sb.append(path);
            }
        }
        Logger.log(LOGTAG, "FileUtils getExternalFilesDir " + sb.toString());
        return sb;
    }

    /**
     * 返回程序目录下的子文件夹，需手工写 "/" 分隔
     */
    public static StringBuffer getExternalFileAbsoluteDir(Context context, String path, String fileName) throws Exception {
        // Joins root, the relative app folder and fileName using the same separator rule. For
        // example, path "db" and fileName "a.db" give "<root>/Android/data/<package>/db/a.db".
        // Nothing is created.
        StringBuffer sb     = FileUtils.getRootDir();
        sb.append(File.separator);
        sb.append(getExternalFilesDir(context, path));
        if (fileName != null) {
            if (fileName.indexOf(File.separator) == 0) {
                sb.append(fileName);
            } else {
                sb.append(File.separator);
                sb.append(fileName);
            }
        }
        return sb;
    }

    /**
     * 返回外置存储中应用目录下的文件，所在目录不存在时先创建
     */
    public static File createExternalFile(Context context, String path, String fileName) throws Exception {
        // Creates only the missing parent folders, never the file itself.
        StringBuffer filePath = getExternalFileAbsoluteDir(context, path, fileName);
        File         file          = new File(filePath.toString());
        if (!file.exists()) {
            FileUtils.createExternalFilesDir(FileUtils.getExternalFilesDir(context, path));
        }
        return file;
    }

    /**
     * 创建不存在的子目录
     */
    public static String createExternalFilesDir(StringBuffer projectNameStringBuffer) throws Exception {
        // Splits the relative path on the separator, clears the caller's buffer and rebuilds it
        // one segment at a time. Each missing level gets mkdir, which works because the previous
        // iteration made its parent. The caller's buffer ends holding the path with a trailing
        // separator. The result is the absolute path of the deepest level, or null when there are
        // no segments.
        File newFile_;
        String[] subDirsStr = projectNameStringBuffer.toString().split(File.separator);
        String result        = null;
        //创建子目录
        projectNameStringBuffer.delete(0, projectNameStringBuffer.length());
        int count=subDirsStr.length;
        for (int i = 0; i < count; i++) {
            projectNameStringBuffer.append(subDirsStr[i]);
            projectNameStringBuffer.append(File.separator);
            newFile_ = new File(FileUtils.getRootDir().append(File.separator).append(projectNameStringBuffer).toString());
            if (!newFile_.exists()) {
                newFile_.mkdir();//注意这里是单数
                Logger.log(LOGTAG, "FileUtils createExternalFilesDir create Dir " + newFile_.getAbsolutePath());
            }
            result = newFile_.getAbsolutePath();
        }
        return result;
    }

    /**
     * Creates missing folders, then overwrites the file with the stream in 4096-byte chunks and
     * closes both streams. An IOException is only printed, and the File is still returned.
     */
    public File writeToExternalFilesDir(Context context, String path, String fileName, InputStream is) throws Exception {
        StringBuffer absPath    = getExternalFileAbsoluteDir(context, path, fileName);
        Logger.log(LOGTAG, "FileUtils writeToExternalFilesDir " + absPath);

        File         fileAbsPath   = new File(absPath.toString());
        OutputStream outputStream = null;
        try {
            if (!fileAbsPath.exists()) {
                FileUtils.createExternalFilesDir(getExternalFilesDir(context, path));
            }

            outputStream = new FileOutputStream(fileAbsPath);
            byte[]  buffer    = new byte[4096];
            int offset=0;
            while ((offset = is.read(buffer)) != -1) {
                outputStream.write(buffer, 0, offset);
            }
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileAbsPath;
    }

    /**
     * Same flow as the stream version, but an IOException returns null instead of the File.
     */
    public File writeToExternalFilesDir(Context context, String path, String fileName, byte[] content) throws Exception {
        StringBuffer filePath   = getExternalFileAbsoluteDir(context, path, fileName);
        File         fileAbsPath   = new File(filePath.toString());
        OutputStream outputStream = null;
        try {
            if (!fileAbsPath.exists()) {
                //不存在就创建
                FileUtils.createExternalFilesDir(getExternalFilesDir(context, path));
            }
            outputStream = new FileOutputStream(fileAbsPath);
            outputStream.write(content);
            outputStream.flush();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileAbsPath;
    }

    public void deleteExternalFilesDir(Context context, String path) throws Exception {
        // The relative path from getExternalFilesDir is passed to the recursive delete without the
        // storage root.
        String dirPath = getExternalFilesDir(context, path).toString();
        deleteExternalFilesDir(new File(dirPath));
        Logger.log(LOGTAG, "FileUtils deleteExternalFilesDir " + dirPath);
    }

    /**
     * Deletes children before their folder. Results of delete are not checked.
     */
    public void deleteExternalFilesDir(File file) throws Exception {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            int count=files.length;
            for (int i = 0; i < count; i++) {
                deleteExternalFilesDir(files[i]);
            }
            file.delete();
        } else {
            file.delete();
        }
    }

    /**
     * @param path File Absolute path in sd card
     * @return file name only without slash
     */
    public String getFileName(String path) throws Exception {
        // Keeps the text after the last separator: "/a/b.txt" gives "b.txt". A path with no
        // separator is returned whole, since -1 + 1 is 0.
        String fileName = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
        Logger.log(LOGTAG, "FileUtils getFileName " + fileName);
        return fileName;
    }

    public boolean isExternalFileExist(Context context, String path, String fileName) throws Exception {
        // Resolves the path the same way as the write methods, so it checks the file they produce.
        StringBuffer absPath       = getExternalFileAbsoluteDir(context, path, fileName);
        File dbFile        = new File(absPath.toString());
        return dbFile.exists();
    }


    /**
     * Deletes the resolved file if it exists and logs only in that case; the delete result is not
     * checked.
     */
    public static void deleteExternalFile(Context context, String path, String fileName) throws Exception {
        StringBuffer absDirPath = getExternalFileAbsoluteDir(context, path, fileName);
        File file  = new File(absDirPath.toString());
        if (file.exists()) {
            file.delete();
            Logger.log(LOGTAG, "FileUtils deleteExternalFile " + absDirPath);
        }
    }

    /**
     * 获取文件夹大小
     *
     * @param context
     * @return
     */
    public String getFileSize(Context context) {
        // Measures root/Android/data/<package> recursively and formats the total. Returns "0" on
        // any exception, including a missing folder.
        try {
            StringBuffer sb          = FileUtils.getRootDir().append(File.separator);
            String       packageName = context.getPackageName();
            sb.append("Android").append(File.separator).append("data").append(File.separator).append(packageName);
            return formatFileSize(getFileSize(new File(sb.toString())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }


}
