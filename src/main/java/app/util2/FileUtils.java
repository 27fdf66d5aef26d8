package app.util2;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * File helpers for saving images.
 */
public class FileUtils {

    /**
     * Copies an image (http(s) address, file:// address or path) into the Pictures folder, or the
     * app's own pictures folder when that is not writable. Blocks: call it off the main thread.
     *
     * @return the saved file's path, or null on failure
     */
    public static String saveImageToGallery(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Falls back when the public folder cannot be created or written. getExternalFilesDir
        // returns null without external storage, which leads to the internal files folder.
        if (!(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = context.getFilesDir();
            }
        }
        // Named by the millisecond. Two saves in the same millisecond write to the same file.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = open(url);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.logWarn("saveImageToGallery: " + e);
            // Removes a partly written file so a failure leaves nothing behind.
            file.delete();
            return null;
        } finally {
            // Both streams are closed on every path, the successful return included.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    private static InputStream open(String url) throws IOException {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return new URL(url).openStream();
        }
        if (url.startsWith("file://")) {
            // Uri.parse decodes escapes such as %20 in the path.
            return new FileInputStream(Uri.parse(url).getPath());
        }
        // Anything else is opened as a local file path.
        return new FileInputStream(url);
    }
}
