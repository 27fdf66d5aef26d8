/*
 * Gives every screen a loading dialog, message dialogs and toasts. It also republishes its
 * lifecycle callbacks as ActivityEvent values on a BehaviorSubject, which RxBus listeners use to
 * end themselves. In onCreate it may keep the screen on, and it subscribes to the session-end bus
 * event, which finishes the screen until it is destroyed. Subclasses must set finish and isScan
 * before calling super.onCreate, since both are read there.
 */
package com.yz.jdd.base.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bus.RxBus;
import lifecycle.ActivityEvent;
import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Base of every screen: loading dialog, toasts, and its lifecycle as {@link ActivityEvent}s for RxBus.
 */
public class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * When true (the default) the screen closes on "event_302_code" (the session ended); the login screen sets it false.
     */
    protected boolean finish = true;

    /**
     * Set by the scanner screens before onCreate: they keep the screen on while the camera runs.
     */
    protected boolean isScan;

    /**
     * A BehaviorSubject replays its latest event, so a listener added mid-life sees the current
     * state at once. A listener added after DESTROY is ended at once by the replayed value.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    private ProgressDialog loadingDialog;

    public Observable<ActivityEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        if (isScan) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (finish) {
            // The returned Subscription is not kept; takeUntil at DESTROY ends it.
            RxBus.with(this).setEvent("event_302_code").setEndEvent(ActivityEvent.DESTROY)
                    .onNext(event -> finish()).create();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // Pause, stop and destroy are published before the super call, so listeners that end on
        // them stop before the Activity changes state.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        // Closes the loading dialog so it is not left showing on a destroyed window.
        dismissLoading();
        super.onDestroy();
    }

    /**
     * Lets the window draw the status bar background, before the content view is set.
     */
    protected void drawFlag() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    @Override
    public void showLoading(String msg) {
        showLoading(msg, true);
    }

    @Override
    public void showLoadingNoCancelable(String msg) {
        showLoading(msg, false);
    }

    private void showLoading(String msg, boolean cancelable) {
        // Skipped while the screen is finishing, so no dialog opens on a closing window.
        if (isFinishing()) {
            return;
        }
        // One ProgressDialog is reused, so a second call only changes its message and whether it
        // can be cancelled.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(msg);
        // A cancelable dialog can be closed with the back key. showLoadingNoCancelable passes
        // false, so that dialog stays until dismissLoading.
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    @Override
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToastDialog(String msg) {
        if (!isFinishing()) {
            // A null button listener just closes the dialog.
            new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("确定", null).show();
        }
    }
}
