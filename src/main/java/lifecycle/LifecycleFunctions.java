package lifecycle;

import java.util.concurrent.CancellationException;

import s3.a_2;
import v3.e_2;
import v3.g_2;

/**
 * Shared functions used by LifecycleBinder to turn lifecycle events into a completion signal.
 */
final class LifecycleFunctions {
  /**
   * A LifecycleNotEndedException maps to true. Any other error is handed to Exceptions.a and maps
   * to false.
   */
  static final e_2<Throwable, Boolean> lifecycleErrorHandler = new e_2<Throwable, Boolean>() {
    @Override public Boolean apply(Throwable e) throws Exception {
      if (e instanceof LifecycleNotEndedException) {
        return true;
      }
      io.reactivex.exceptions.Exceptions.a(e);
      return false;
    }
  };

  static final g_2<Boolean> isTrue = new g_2<Boolean>() {
    // A null Boolean would throw NullPointerException on unboxing.
    @Override public boolean a(Boolean shouldComplete) throws Exception {
      return shouldComplete;
    }
  };

  static final e_2<Object, a_2> cancellationError = new e_2<Object, a_2>() {
    // The input is ignored, and every call builds a new CancellationException.
    @Override public a_2 apply(Object ignore) throws Exception {
      return a_2.a(new CancellationException());
    }
  };
}
