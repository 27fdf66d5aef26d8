/*
 * Abstract connectable observable whose constructor hands its subscribe function to
 * ConnectableObservable. Subclasses implement connect, and refCount returns an Observable that
 * shares this source through RxJava's OnSubscribeRefCount.
 */
package app.observable;

import rx.Observable;
import rx.internal.operators.OnSubscribeRefCount;
import rx.Subscription;
import rx.observables.ConnectableObservable;

import rx.functions.Action1;

/**
 * Subclasses supply the constructor function and connect; refCount wraps this
 * instance.
 */
public abstract class BaseObservable<T> extends ConnectableObservable<T> {

    protected BaseObservable(Observable.OnSubscribe<T> f) {
        super(f);
    }

    public abstract void connect(Action1<? super Subscription> action1);

    public Observable<T> refCount() {
        return Observable.unsafeCreate(new OnSubscribeRefCount<T>(this));
    }
}
