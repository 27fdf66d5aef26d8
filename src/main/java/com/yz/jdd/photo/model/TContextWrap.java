package com.yz.jdd.photo.model;

import android.app.Activity;

/**
 * The screen that starts the camera or gallery and gets their results.
 */
public class TContextWrap {

    /**
     * Holds the Activity for as long as this wrapper lives.
     */
    private final Activity activity;

    private TContextWrap(Activity activity) {
        this.activity = activity;
    }

    public static TContextWrap of(Activity activity) {
        return new TContextWrap(activity);
    }

    public Activity getActivity() {
        return activity;
    }
}
