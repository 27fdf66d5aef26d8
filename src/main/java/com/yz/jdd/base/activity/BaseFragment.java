/*
 * Forwards a fragment's loading, dialog and toast calls to its hosting BaseActivity. It also
 * republishes the fragment's lifecycle as ActivityEvent values, so RxBus listeners bound to the
 * fragment end with it.
 */
package com.yz.jdd.base.activity;

import android.content.Context;

import androidx.fragment.app.Fragment;

import lifecycle.ActivityEvent;
import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Base of the tab fragments: dialogs and toasts through the hosting BaseActivity, and its lifecycle for RxBus.
 */
public class BaseFragment extends Fragment implements BaseView {

    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    public Observable<ActivityEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // CREATE is published on attach, not in onCreate, so listeners can bind as soon as the
        // fragment has a host.
        lifecycleSubject.onNext(ActivityEvent.CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // DESTROY comes with the fragment's onDestroy, not when its view goes, so bus listeners
        // ending there outlive the view.
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }

    private BaseActivity host() {
        // Null while detached or when the host is not a BaseActivity; each forwarding method then
        // does nothing at all.
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    @Override
    public void showLoading(String msg) {
        // host() is looked up again for the call, so both the check and the call use the current
        // host.
        if (host() != null) host().showLoading(msg);
    }

    @Override
    public void showLoadingNoCancelable(String msg) {
        if (host() != null) host().showLoadingNoCancelable(msg);
    }

    @Override
    public void dismissLoading() {
        if (host() != null) host().dismissLoading();
    }

    @Override
    public void showToast(String msg) {
        if (host() != null) host().showToast(msg);
    }

    @Override
    public void showToastDialog(String msg) {
        if (host() != null) host().showToastDialog(msg);
    }
}
