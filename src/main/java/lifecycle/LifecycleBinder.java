package lifecycle;

import s3.e_2;
import app.util.NullChecks;
import v3.g_2;

public class LifecycleBinder {
  /**
   * Wraps the given lifecycle sequence in a {@link LifecycleTransformer}.
   *
   * @param lifecycle the lifecycle sequence
   * @param <T>  the value type of the sequence
   * @param <R>  the lifecycle type
   * @return a LifecycleTransformer bound to the given sequence.
   */
  public static <T, R> LifecycleTransformer<T> create(e_2<R> lifecycle) {
    return new LifecycleTransformer<>(lifecycle);
  }

  /**
   * Binds to a lifecycle whose closing event is given by the {@code correspondingEvents} function.
   *
   * @param lifecycle the lifecycle sequence
   * @param correspondingEvents a function which maps a lifecycle event to its closing event.
   * @param <T>  the value type of the sequence
   * @param <R>  the lifecycle type
   * @return a LifecycleTransformer bound to the lifecycle.
   */
  public static <T, R> LifecycleTransformer<T> bindToLifecycle(
      final e_2<R> lifecycle,
      final v3.e_2<R, R> correspondingEvents) {
    // Both arguments are checked before any sequence is built, so bad input fails at bind time.
    NullChecks.checkNotNull(lifecycle, "lifecycle == null");
    NullChecks.checkNotNull(correspondingEvents, "correspondingEvents == null");
    return create(shouldComplete(
        lifecycle.s(),
        correspondingEvents));
  }

  /**
   * Binds to a lifecycle, keeping only the given event.
   *
   * @param lifecycle the lifecycle sequence
   * @param event the lifecycle event to bind to.
   * @param <T>  the value type of the sequence
   * @param <R>  the lifecycle type
   * @return a LifecycleTransformer bound to the event.
   */
  public static <T, R> LifecycleTransformer<T> bindUntilEvent(
      final e_2<R> lifecycle,
      final R event) {
    // event must be non-null. Each lifecycle event's equals is called with it.
    NullChecks.checkNotNull(lifecycle, "lifecycle == null");
    NullChecks.checkNotNull(event, "event == null");
    return create(filterEvent(
        lifecycle,
        event));
  }

  // Compares the mapped closing events with the lifecycle events and keeps only matches.
  private static <R> e_2<Boolean> shouldComplete(e_2<R> lifecycle,
                                                 v3.e_2<R, R> correspondingEvents) {
    return e_2.e(
        lifecycle
            .y(1L)
            .n(correspondingEvents),
        lifecycle
            .t(1L),
        new v3.b_2<R, R, Boolean>() {
          @Override
          public Boolean a(R activityEvent, R lifecycleEvent) throws Exception {
            // Matching uses equals, so R needs value equality. Two distinct but equal events count
            // as a match.
            return lifecycleEvent.equals(activityEvent);
          }
        })
        .q(LifecycleFunctions.lifecycleErrorHandler)
        .k(LifecycleFunctions.isTrue);
  }

  /**
   * Lifecycle events must be non-null, because equals is invoked on each one.
   */
  private static <R> e_2<R> filterEvent(e_2<R> lifecycle, final R event) {
    return lifecycle
        .k(new g_2<R>() {
          @Override public boolean a(R lifecycleEvent) throws Exception {
            return lifecycleEvent.equals(event);
          }
        });
  }

}
