package com.yz.jdd.webview.download;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import com.yz.jdd.base.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.util2.IOUtils;
import app.util2.Logger;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Where the H5 package lives on the device, and how it gets there: copied from the bundled assets,
 * or downloaded as zips and unzipped. The pages are loaded from {@link #_UPZIP_FOLDERPATH}.
 */
public class H5DownFileUtils {

    /** Root of the H5 files; deleting it removes the unzipped package. */
    public static final String DEFAULT_FOLDERPATH = MyApplication.application.getFilesDir().getAbsolutePath() + "/H5";
    /** The unzipped package (holds vuepages/index.html); ends with "/". */
    public static final String _UPZIP_FOLDERPATH = DEFAULT_FOLDERPATH + "/";
    /** Downloaded zips; ends with "/". */
    public static final String _ZIP_FOLDERPATH = MyApplication.application.getFilesDir().getAbsolutePath() + "/H5Zip/";

    /** The bundled modules (the keys of the R.string.H5_* versions), each a folder under src/main/assets. */
    private static final String[] MODULES = {"base", "html", "css", "images", "js", "lib", "vuepages"};

    /**
     * Listener callbacks are posted through this so that they run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface OnDownloadListener {
        void onComplete();

        void onProgress(int progress);

        void onError(String error);
    }

    /**
     * Copies the bundled H5 modules from the assets into {@link #_UPZIP_FOLDERPATH}. Blocks.
     */
    public static void copyAssetsFile(Context context) throws IOException {
        AssetManager assets = context.getAssets();
        for (String module : MODULES) {
            // Each module becomes a folder of the same name in the unzipped package.
            copyAsset(assets, module, new File(_UPZIP_FOLDERPATH, module));
        }
    }

    private static void copyAsset(AssetManager assets, String path, File dest) throws IOException {
        // An empty list means a file or a missing path, and the open below tells these apart.
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            dest.mkdirs();
            for (String child : children) {
                copyAsset(assets, path + "/" + child, new File(dest, child));
            }
            return;
        }
        InputStream in;
        try {
            in = assets.open(path);
        } catch (FileNotFoundException e) {
            // neither a file nor a folder with files: the module is not bundled
            return;
        }
        try {
            // Existing files are written over and existing folders are kept.
            dest.getParentFile().mkdirs();
            // copy closes the output stream; in is closed here.
            copy(in, new FileOutputStream(dest), null, 0);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Downloads url into destPath on a background thread; the listener hears of it on the main thread.
     */
    public static void downLoadFile(final String url, final String destPath, final OnDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                    ResponseBody body = response.body();
                    // A failed status or missing body becomes an error carrying the HTTP code. The
                    // response is closed first, because throwing here skips the finally below.
                    if (!response.isSuccessful() || body == null) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    File file = new File(destPath);
                    file.getParentFile().mkdirs();
                    try {
                        // contentLength is -1 when the server sends no length; then no progress is
                        // reported.
                        copy(body.byteStream(), new FileOutputStream(file), listener, body.contentLength());
                    } finally {
                        response.close();
                    }
                    // onComplete comes only after the file is fully written and closed.
                    MAIN.post(listener::onComplete);
                } catch (IOException | IllegalArgumentException e) {
                    Logger.logWarn("downLoadFile " + url + ": " + e);
                    // getMessage may be null; String.valueOf turns that into the text "null".
                    MAIN.post(() -> listener.onError(String.valueOf(e.getMessage())));
                }
            }
        }).start();
    }

    /** Closes out; reports the percentage done to listener when the total length is known. */
    private static void copy(InputStream in, OutputStream out, OnDownloadListener listener, long total) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (listener != null && total > 0) {
                    // Multiplies in long before dividing: 4096 of 8192 bytes gives 50. In int,
                    // done * 100 would overflow past about 21 MB.
                    final int percent = (int) (done * 100 / total);
                    // Only a change of whole percent is posted, so the main thread gets at most
                    // 101 progress calls.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        MAIN.post(() -> listener.onProgress(percent));
                    }
                }
            }
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Unzips zipFile into destDir (into its subFolder when that is not empty).
     *
     * @return whether every entry was written
     */
    public static boolean upZipFile(File zipFile, String destDir, String subFolder) {
        // A null or empty subFolder unzips into destDir itself.
        File root = subFolder == null || subFolder.isEmpty() ? new File(destDir) : new File(destDir, subFolder);
        ZipInputStream zip = null;
        try {
            zip = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are paths under root, e.g. "js/app.js" lands in root/js/app.js.
                File out = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Zips may leave out folder entries, so each file's parent folder is made here.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    IOUtils.closeQuietly(os);
                }
            }
            // On a failure part way, the entries written so far stay on disk.
            return true;
        } catch (IOException e) {
            Logger.logWarn("upZipFile " + zipFile + ": " + e);
            return false;
        } finally {
            IOUtils.closeQuietly(zip);
        }
    }

    /** Deletes file, or the folder with everything in it. */
    public static void deleteFile(File file) {
        // listFiles is null for a plain file, which ends the recursion; a folder is emptied first
        // because delete fails on a folder that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
