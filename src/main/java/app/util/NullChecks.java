package app.util;

import java.util.Objects;

/** Null-check helper built on {@link Objects#requireNonNull}. */
public final class NullChecks {
  /** Throws a null pointer exception if the given {@code object} is null, otherwise returns it. */
  public static <T> T checkNotNull(T object, String message) {
    // The same reference is returned, so a call can check a field and assign it in one step.
    Objects.requireNonNull(object, message);
    return object;
  }
}
