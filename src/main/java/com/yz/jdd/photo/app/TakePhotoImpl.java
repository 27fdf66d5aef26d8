/*
 * Each pick or capture method records the crop options, output Uri and limit in fields, then
 * starts the camera or gallery with one of three request codes. onActivityResult turns the answer
 * into source Uris and hands them to process. process copies, crops and compresses each picture on
 * a new thread, then posts the outcome to the listener through a main-looper Handler. The fields
 * are saved in onSaveInstanceState and restored in onCreate, so a result can still be handled when
 * the screen was re-created while the camera or gallery was open. Compress options apply to every
 * later pick until onEnableCompress changes them.
 */
package com.yz.jdd.photo.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.yz.jdd.photo.compress.CompressOptions;
import com.yz.jdd.photo.model.CropOptions;
import com.yz.jdd.photo.model.TContextWrap;
import com.yz.jdd.photo.model.TImage;
import com.yz.jdd.photo.model.TResult;
import com.yz.jdd.photo.utils.TImageFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.util2.FileProviderHelper;
import app.util2.IOUtils;
import app.util2.Logger;

/**
 * Starts the camera or the gallery, reads back what they return, crops each picture (centred, to
 * the asked ratio and size) and compresses it (to the asked width, height and file size), off the
 * main thread; the listener hears of the result on the main thread.
 */
public class TakePhotoImpl implements TakePhoto {

    /**
     * Request codes of the three launches; onActivityResult ignores any other code, so the host
     * can forward all its results here.
     */
    private static final int RC_CAPTURE = 1101;
    private static final int RC_GALLERY = 1102;
    private static final int RC_MULTIPLE = 1103;
    /** Pictures are decoded at most about this many pixels wide or high. */
    private static final int MAX_SIDE = 4096;

    private final TContextWrap contextWrap;
    private final TakeResultListener listener;
    /**
     * Worker results are posted through this Handler so the listener runs on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Only onEnableCompress sets these; pick and capture leave them as they are.
     */
    private CompressOptions compressOptions;
    private boolean showCompressDialog;
    private CropOptions cropOptions;
    /** The file the picture ends up in: the camera's target, or the crop's; null for new files. */
    private Uri outPutUri;
    /** The file the camera writes to. */
    private Uri captureUri;
    /**
     * How many gallery items are kept; set only by pick, never below 1.
     */
    private int limit = 1;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.contextWrap = TContextWrap.of(activity);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The bundle is null on a first start; the keys must match those written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            compressOptions = (CompressOptions) savedInstanceState.getSerializable("takephoto_compress");
            showCompressDialog = savedInstanceState.getBoolean("takephoto_dialog");
            cropOptions = (CropOptions) savedInstanceState.getSerializable("takephoto_crop");
            outPutUri = savedInstanceState.getParcelable("takephoto_output");
            captureUri = savedInstanceState.getParcelable("takephoto_capture");
            limit = savedInstanceState.getInt("takephoto_limit", 1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Everything onActivityResult and process need is stored, since the host screen may be
        // re-created before the camera or gallery answers.
        outState.putSerializable("takephoto_compress", compressOptions);
        outState.putBoolean("takephoto_dialog", showCompressDialog);
        outState.putSerializable("takephoto_crop", cropOptions);
        outState.putParcelable("takephoto_output", outPutUri);
        outState.putParcelable("takephoto_capture", captureUri);
        outState.putInt("takephoto_limit", limit);
    }

    @Override
    public void onEnableCompress(CompressOptions options, boolean showCompressDialog) {
        this.compressOptions = options;
        this.showCompressDialog = showCompressDialog;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        // Clears any crop left from an earlier pick, so the camera writes straight into the
        // caller's file and that file is the result.
        this.cropOptions = null;
        this.outPutUri = outPutUri;
        capture(outPutUri);
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.cropOptions = options;
        this.outPutUri = outPutUri;
        // With cropping, the camera writes to a temp file and only the cropped picture goes to
        // outPutUri.
        capture(TImageFiles.getTempFileUri());
    }

    @Override
    public void onPickMultiple(int limit) {
        // No output Uri, so each cropped picture goes to a new temp file.
        pick(limit, null, null);
    }

    @Override
    public void onPickMultipleWithCrop(int limit, CropOptions options) {
        pick(limit, null, options);
    }

    @Override
    public void onPickFromGallery() {
        pick(1, null, null);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        pick(1, outPutUri, options);
    }

    private void capture(Uri target) {
        Activity activity = contextWrap.getActivity();
        captureUri = target;
        File file = new File(target.getPath());
        file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(activity, FileProviderHelper.getFileProviderAuthority(activity), file));
        // The grant flags let the camera app write into the shared Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, RC_CAPTURE);
    }

    private void pick(int limit, Uri outPutUri, CropOptions options) {
        // A limit of 0 or below is raised to 1, so onPickMultiple(0) becomes a single pick under
        // RC_GALLERY.
        this.limit = Math.max(1, limit);
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (this.limit > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        start(intent, this.limit > 1 ? RC_MULTIPLE : RC_GALLERY);
    }

    private void start(Intent intent, int requestCode) {
        try {
            contextWrap.getActivity().startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(TResult.of(new ArrayList<TImage>()), "没有可用的相机或相册");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_CAPTURE && requestCode != RC_GALLERY && requestCode != RC_MULTIPLE) {
            return;
        }
        // Any result other than OK counts as a cancel and nothing is read.
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        List<Uri> sources = new ArrayList<>();
        if (requestCode == RC_CAPTURE) {
            // The camera returns no Uri of its own, so the target recorded in capture is used; it
            // comes back from saved state after a re-creation.
            sources.add(captureUri);
        } else if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                // Extra choices are dropped: with limit 3 and 5 pictures picked, only the first 3
                // are kept.
                for (int i = 0; i < clip.getItemCount() && sources.size() < limit; i++) {
                    sources.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                sources.add(data.getData());
            }
        }
        // A camera result with no recorded target adds a null, which this check catches as a
        // failure.
        if (sources.isEmpty() || sources.get(0) == null) {
            listener.takeFail(TResult.of(new ArrayList<TImage>()), "没有取到图片");
            return;
        }
        process(sources);
    }

    /** Crops and compresses the pictures on a background thread. */
    private void process(final List<Uri> sources) {
        final Activity activity = contextWrap.getActivity();
        // Fields are copied into finals so a new pick made while the worker runs cannot change
        // this batch.
        final CropOptions crop = cropOptions;
        final CompressOptions compress = compressOptions;
        final Uri output = outPutUri;
        // The progress dialog is shown only when compressing, when it was asked for, and while the
        // activity is not finishing.
        final ProgressDialog dialog = compress != null && showCompressDialog && !activity.isFinishing()
                ? ProgressDialog.show(activity, null, "正在处理图片...") : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<TImage> images = new ArrayList<>();
                String error = null;
                try {
                    for (Uri source : sources) {
                        File file = "file".equals(source.getScheme()) ? new File(source.getPath()) : copy(activity, source);
                        if (crop != null) {
                            // outPutUri is used only for a single picture. With 3 pictures and an
                            // output Uri, each cropped picture goes to its own temp file.
                            File cropped = output != null && sources.size() == 1 ? new File(output.getPath()) : null;
                            file = crop(file, cropped, crop);
                        }
                        TImage image = TImage.of(file.getPath());
                        if (compress != null) {
                            image.setCompressPath(compress(file, compress));
                        }
                        images.add(image);
                    }
                } catch (IOException | RuntimeException | OutOfMemoryError e) {
                    Logger.logWarn("TakePhoto: " + e);
                    error = String.valueOf(e);
                }
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog may already be gone, for example with its window, hence the
                        // isShowing check.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (failure == null) {
                            listener.takeSuccess(TResult.of(images));
                        } else {
                            listener.takeFail(TResult.of(images), failure);
                        }
                    }
                });
            }
        }).start();
    }

    /** Copies a picture the gallery handed over into a file of our own. */
    private static File copy(Activity activity, Uri source) throws IOException {
        String type = activity.getContentResolver().getType(source);
        // The resolver's MIME type picks the suffix: "image/png" gives .png, and any other or
        // unknown type gives .jpg.
        File file = TImageFiles.getTempFile("image/png".equals(type) ? ".png" : ".jpg");
        InputStream in = activity.getContentResolver().openInputStream(source);
        // openInputStream may return null, which is turned into an IOException for process to
        // report.
        if (in == null) {
            throw new IOException("cannot read " + source);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        return file;
    }

    /**
     * Crops src, centred, to the options' ratio, then scales it to their output size when given.
     *
     * @param dest the file to write, or null (or not writable) for a new one
     */
    private static File crop(File src, File dest, CropOptions options) throws IOException {
        // The bitmap is decoded upright, so the crop ratio applies to the picture as it is seen.
        Bitmap bitmap = decode(src.getPath(), MAX_SIDE);
        // When no aspect ratio is given, the output size serves as the ratio.
        int ratioX = options.getAspectX() > 0 ? options.getAspectX() : options.getOutputX();
        int ratioY = options.getAspectY() > 0 ? options.getAspectY() : options.getOutputY();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (ratioX > 0 && ratioY > 0) {
            // Compares the ratios by cross-multiplying in long to avoid overflow. For 4000x3000 at
            // 1:1, 4000 > 3000, so cropWidth becomes 3000 and the crop starts at x = 500.
            if ((long) width * ratioY > (long) height * ratioX) {
                cropWidth = (int) Math.max(1, (long) height * ratioX / ratioY);
            } else {
                cropHeight = (int) Math.max(1, (long) width * ratioY / ratioX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        // When both output sizes are given, the crop is scaled to exactly outputX by outputY.
        if (options.getOutputX() > 0 && options.getOutputY() > 0) {
            cropped = Bitmap.createScaledBitmap(cropped, options.getOutputX(), options.getOutputY(), true);
        }
        // PNG is written only when the format option is "png" in any case; otherwise the crop is
        // written as JPEG.
        boolean png = "png".equalsIgnoreCase(options.getFormat());
        // A missing destination, or one whose directory cannot be made, is replaced by a new temp
        // file.
        if (dest == null || !(dest.getParentFile().isDirectory() || dest.getParentFile().mkdirs())) {
            dest = TImageFiles.getTempFile(png ? ".png" : ".jpg");
        }
        byte[] bytes = encode(cropped, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95);
        try {
            write(bytes, dest);
        } catch (IOException e) {
            dest = TImageFiles.getTempFile(png ? ".png" : ".jpg");
            write(bytes, dest);
        }
        return dest;
    }

    /**
     * Scales src down to the options' width and height and lowers its quality (then its size) until
     * the file fits their byte limit.
     *
     * @return the compressed file's path, or src's when it already fits
     */
    private static String compress(File src, CompressOptions options) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the size and MIME type, without decoding pixels.
        BitmapFactory.decodeFile(src.getPath(), bounds);
        int degrees = rotation(src.getPath());
        // For 90 or 270 degrees the sides are swapped, so the limits are checked against the
        // upright size.
        int width = degrees % 180 == 0 ? bounds.outWidth : bounds.outHeight;
        int height = degrees % 180 == 0 ? bounds.outHeight : bounds.outWidth;
        int maxWidth = options.getMaxWidth();
        int maxHeight = options.getMaxHeight();
        long maxBytes = options.getMaxBytes();
        boolean fits = (maxWidth <= 0 || width <= maxWidth) && (maxHeight <= 0 || height <= maxHeight)
                && (maxBytes <= 0 || src.length() <= maxBytes);
        // The source is returned unchanged only if it fits and needs no rotation; a rotated
        // picture is always re-encoded upright.
        if (fits && degrees == 0) {
            return src.getPath();
        }
        // Decoding is sampled against the larger limit; with maxWidth 800 and maxHeight 600, the
        // longer side stays at least 800.
        int maxSide = Math.max(maxWidth, maxHeight);
        Bitmap bitmap = decode(src.getPath(), maxSide > 0 ? maxSide : MAX_SIDE);
        float scale = 1f;
        // Scale is the smallest of 1 and each limit over its side; 1600x1200 with 800x800 gives
        // min(1, 0.5, 0.667) = 0.5, so 800x600.
        if (maxWidth > 0) {
            scale = Math.min(scale, maxWidth / (float) bitmap.getWidth());
        }
        if (maxHeight > 0) {
            scale = Math.min(scale, maxHeight / (float) bitmap.getHeight());
        }
        if (scale < 1f) {
            bitmap = scaled(bitmap, scale);
        }
        // PNG keeps its format only when there is no byte limit to reach
        boolean png = "image/png".equals(bounds.outMimeType) && maxBytes <= 0;
        int quality = 90;
        byte[] bytes = encode(bitmap, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality);
        // Quality falls 90, 80 and so on down to 10, and then the picture shrinks by 0.75 per step
        // at quality 10. The loop stops once the bytes fit, or when the longer side is 16 or less,
        // even if they still do not fit.
        while (maxBytes > 0 && bytes.length > maxBytes && Math.max(bitmap.getWidth(), bitmap.getHeight()) > 16) {
            if (quality > 10) {
                quality -= 10;
            } else {
                bitmap = scaled(bitmap, 0.75f);
            }
            bytes = encode(bitmap, Bitmap.CompressFormat.JPEG, quality);
        }
        // The result always goes to a new temp file, leaving src untouched.
        File dest = TImageFiles.getTempFile(png ? ".png" : ".jpg");
        write(bytes, dest);
        return dest.getPath();
    }

    /** Decodes path upright (by its EXIF orientation), sampled down while it stays at least maxSide on its longer side. */
    private static Bitmap decode(String path, int maxSide) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded leaves the bounds at -1, which is caught here.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not a picture: " + path);
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubles the sample while the sampled longer side stays at least maxSide: 8000 with
        // maxSide 1000 gives 2, 4 and then 8 (8000 / 8 = 1000), and stops before 16.
        while (longer / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        // New options, so that inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not a picture: " + path);
        }
        // The rotation is read from the file's EXIF data and applied after sampling, to the
        // smaller bitmap.
        int degrees = rotation(path);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Only the three plain rotations are mapped; flips, transposes, a missing tag or an unreadable
     * file give 0.
     */
    private static int rotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static Bitmap scaled(Bitmap bitmap, float scale) {
        // Each side is kept at 1 pixel or more, so a very small scale cannot make an empty bitmap.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Encodes into memory so compress can measure the byte size before anything is written.
     */
    private static byte[] encode(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    private static void write(byte[] bytes, File dest) throws IOException {
        OutputStream out = new FileOutputStream(dest);
        try {
            out.write(bytes);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }
}
