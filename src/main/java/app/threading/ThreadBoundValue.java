package app.threading;

/**
 * This is a value, which is bonded to particular thread: the one, which this value
 * was passed to constructor in.
 * <p>
 * There is no way to change this value or thread it is bounded to.
 * <p>
 * Thread safe.
 *
 * @param <T> type of wrapped value
 */
class ThreadBoundValue<T> {

  /**
   * Wrapped value
   */
  private final T value;

  /**
   * Thread this value is bonded to
   */
  private final Thread ownerThread;


  /**
   * Creates new value and binds it to the current thread.
   *
   * @param value to wrap
   */
  ThreadBoundValue(T value) {
    this.value = value;
    // The value is bound to the constructing thread, not to any thread that later reads it.
    ownerThread = Thread.currentThread();
  }

  /**
   * Returns value if {@link #hasValue()} is true. Throws exception otherwise.
   *
   * @return the value
   */
  public T getValue() {
    // Any other thread gets IllegalStateException. A null value is still returned on the owning
    // thread.
    if (hasValue()) {
      return value;
    } else {
      throw new IllegalStateException("No value in this thread (hasValue should be checked before)");
    }
  }

  /**
   * Is true if this value is valid in this thread, false otherwise.
   *
   * @return is valid
   */
  public boolean hasValue() {
    // The check is a reference comparison against the thread captured at construction.
    return Thread.currentThread() == ownerThread;
  }
}
