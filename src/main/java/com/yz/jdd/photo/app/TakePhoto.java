package com.yz.jdd.photo.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.yz.jdd.photo.compress.CompressOptions;
import com.yz.jdd.photo.model.CropOptions;
import com.yz.jdd.photo.model.TResult;

/**
 * Gets pictures from the camera or the gallery, crops and compresses them, and hands them to a
 * {@link TakeResultListener}. The screen passes on its onCreate, onSaveInstanceState and onActivityResult.
 */
public interface TakePhoto {

    /** Compresses the next pictures by options (null: no compression), showing progress when asked. */
    void onEnableCompress(CompressOptions options, boolean showCompressDialog);

    /** Takes a picture with the camera into outPutUri (a file:// Uri). */
    void onPickFromCapture(Uri outPutUri);

    /** Takes a picture with the camera and crops it into outPutUri (a file:// Uri). */
    void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

    /** Picks up to limit pictures from the gallery. */
    void onPickMultiple(int limit);

    /**
     * Picks up to limit pictures from the gallery and crops each to options.
     */
    void onPickMultipleWithCrop(int limit, CropOptions options);

    /** Picks one picture from the gallery. */
    void onPickFromGallery();

    /** Picks one picture from the gallery and crops it into outPutUri (a file:// Uri). */
    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    /**
     * Restores what onSaveInstanceState kept, so a result that arrives after the screen is
     * recreated can still be handled.
     */
    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    /**
     * Pass every result here; requests this class did not start are ignored.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        /**
         * result may be empty, or may hold the pictures done before the failure.
         */
        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
