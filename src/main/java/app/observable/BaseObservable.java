package app.observable;

import rx.d_2;
import rx.internal.operators.h_2;
import rx.k_2;

import n6.b_2;

/**
 * Subclasses supply the constructor function and subscribeActual; asObservable wraps this
 * instance.
 */
public abstract class BaseObservable<T> extends d_2<T> {

    protected BaseObservable(d_2.a_2<T> f) {
        super(f);
    }

    public abstract void subscribeActual(b_2<? super k_2> action1);

    public d_2<T> asObservable() {
        return d_2.J(new h_2<T>(this));
    }
}
