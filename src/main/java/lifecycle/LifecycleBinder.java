package lifecycle;

import io.reactivex.Observable;
import app.util.NullChecks;
import io.reactivex.functions.Predicate;

public class LifecycleBinder {
  /**
   * Wraps the given lifecycle sequence in a {@link LifecycleTransformer}.
   *
   * @param lifecycle the lifecycle sequence
   * @param <T>  the value type of the sequence
   * @param <R>  the lifecycle type
   * @return a LifecycleTransformer bound to the given sequence.
   */
  public static <T, R> LifecycleTransformer<T> create(Observable<R> lifecycle) {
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
      final Observable<R> lifecycle,
      final io.reactivex.functions.Function<R, R> correspondingEvents) {
    // Both arguments are checked before any sequence is built, so bad input fails at bind time.
    NullChecks.checkNotNull(lifecycle, "lifecycle == null");
    NullChecks.checkNotNull(correspondingEvents, "correspondingEvents == null");
    return create(shouldComplete(
        lifecycle.share(),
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
      final Observable<R> lifecycle,
      final R event) {
    // event must be non-null. Each lifecycle event's equals is called with it.
    NullChecks.checkNotNull(lifecycle, "lifecycle == null");
    NullChecks.checkNotNull(event, "event == null");
    return create(filterEvent(
        lifecycle,
        event));
  }

  // Compares the mapped closing events with the lifecycle events and keeps only matches.
  private static <R> Observable<Boolean> shouldComplete(Observable<R> lifecycle,
                                                 io.reactivex.functions.Function<R, R> correspondingEvents) {
    return Observable.combineLatest(
        lifecycle
            .take(1L)
            .map(correspondingEvents),
        lifecycle
            .skip(1L),
        new io.reactivex.functions.BiFunction<R, R, Boolean>() {
          @Override
          public Boolean apply(R closingEvent, R lifecycleEvent) throws Exception {
            // Matching uses equals, so R needs value equality. Two distinct but equal events count
            // as a match.
            return lifecycleEvent.equals(closingEvent);
          }
        })
        .onErrorReturn(LifecycleFunctions.lifecycleErrorHandler)
        .filter(LifecycleFunctions.isTrue);
  }

  /**
   * Lifecycle events must be non-null, because equals is invoked on each one.
   */
  private static <R> Observable<R> filterEvent(Observable<R> lifecycle, final R event) {
    return lifecycle
        .filter(new Predicate<R>() {
          @Override public boolean test(R lifecycleEvent) throws Exception {
            return lifecycleEvent.equals(event);
          }
        });
  }

}
