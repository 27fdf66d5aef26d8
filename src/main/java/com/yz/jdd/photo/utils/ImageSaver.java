/*
 * Writes a base64-encoded picture as a new image in the shared Pictures collection. The bytes are
 * decoded, checked to be a readable image by decoding only their bounds, named from their MIME
 * type, then stored through MediaStore on Android 10 and later, or before that as a plain file
 * followed by a media scan. Any decoding or writing failure is logged and yields null.
 */
package com.yz.jdd.photo.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.util2.IOUtils;
import app.util2.Logger;

/**
 * Saves pictures into the device's gallery (the Pictures folder).
 */
public class ImageSaver {

    private final Context context;

    public ImageSaver(Context context) {
        this.context = context;
    }

    /**
     * Saves a base64 picture (bare, or a data:image/...;base64, address) as fileName plus its extension.
     *
     * @return the saved picture's address or path, or null when it is not a picture or cannot be written
     */
    public String saveBase64ToGallery(String base64, String fileName) {
        try {
            // Only the text after the first comma is decoded, so a data:image/png;base64, prefix
            // is dropped; malformed base64 throws IllegalArgumentException, which is caught below.
            byte[] bytes = Base64.decode(base64.contains(",") ? base64.substring(base64.indexOf(',') + 1) : base64, Base64.DEFAULT);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // Bounds-only decoding allocates no pixels; a width not above zero means the bytes are
            // not an image, which also rules out an empty array before bytes[0] is read.
            if (options.outWidth <= 0) {
                return null;
            }
            // Robolectric's decoder leaves outMimeType unset: tell PNG by its signature
            String mime = options.outMimeType != null ? options.outMimeType : bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
            // For example image/jpeg with fileName photo gives photo.jpg, and image/png gives
            // photo.png.
            String name = fileName + "." + mime.substring(mime.indexOf('/') + 1).replace("jpeg", "jpg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, mime);
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // Either the insert or the stream may come back null; then nothing is written and
                // null is returned.
                OutputStream out = uri == null ? null : resolver.openOutputStream(uri);
                if (out == null) {
                    return null;
                }
                try {
                    out.write(bytes);
                } finally {
                    IOUtils.closeQuietly(out);
                }
                return uri.toString();
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            File file = new File(dir, name);
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                IOUtils.closeQuietly(out);
            }
            // Without the scan the new file would not show up in the gallery until the system
            // indexes it.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mime}, null);
            return file.getAbsolutePath();
        } catch (IOException | IllegalArgumentException e) {
            Logger.logWarn("saveBase64ToGallery: " + e);
            return null;
        }
    }
}
