/*
 * Stateless, reusable RxJava function objects that lifecycle streams use to turn comparison
 * results and errors into end-of-binding signals, or into a cancellation error.
 */
package lifecycle;

import java.util.concurrent.CancellationException;

import io.reactivex.Completable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

final class LifecycleFunctions {
  /**
   * A LifecycleNotEndedException maps to true. Any other error is handed to Exceptions.propagate and maps
   * to false.
   */
  static final Function<Throwable, Boolean> lifecycleErrorHandler = new Function<Throwable, Boolean>() {
    @Override public Boolean apply(Throwable e) throws Exception {
      // A lifecycle that has not ended counts as a match (true), so the filter that follows lets
      // it through.
      if (e instanceof LifecycleNotEndedException) {
        return true;
      }
      // Exceptions.propagate throws e, wrapping a checked throwable in a RuntimeException, so any
      // other error keeps travelling downstream.
      io.reactivex.exceptions.Exceptions.propagate(e);
      return false;
    }
  };

  static final Predicate<Boolean> isTrue = new Predicate<Boolean>() {
    @Override public boolean test(Boolean shouldComplete) throws Exception {
      // The Boolean is unboxed on return.
      return shouldComplete;
    }
  };

  static final Function<Object, Completable> cancellationError = new Function<Object, Completable>() {
    @Override public Completable apply(Object ignore) throws Exception {
      // A new CancellationException is built on each call, so every caller gets its own error
      // instance.
      return Completable.error(new CancellationException());
    }
  };
}
