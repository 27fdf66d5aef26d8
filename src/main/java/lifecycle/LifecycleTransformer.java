/*
 * Holds the Observable that marks the end of a binding; equals, hashCode and toString all defer to
 * it, so two transformers are equal exactly when their wrapped Observables are.
 */
package lifecycle;

import io.reactivex.Observable;
import app.util.NullChecks;

public final class LifecycleTransformer<T>  {
  final Observable<?> observable;

  LifecycleTransformer(Observable<?> observable) {
    // Null is rejected here, so equals and hashCode can call methods on the field without checks.
    NullChecks.checkNotNull(observable, "observable == null");
    this.observable = observable;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    // An exact class match is required, so a null or any other type compares unequal.
    if (o == null || LifecycleTransformer.class != o.getClass()) return false;

    LifecycleTransformer other = (LifecycleTransformer) o;
    return observable.equals(other.observable);
  }

  @Override public int hashCode() {
    return observable.hashCode();
  }

  @Override public String toString() {
    return "LifecycleTransformer{" +
        "observable=" + observable +
        '}';
  }
}
