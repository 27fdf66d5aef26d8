/*
 * An IllegalStateException subtype that the lifecycle error handler maps to true.
 */
package lifecycle;

public class LifecycleNotEndedException extends IllegalStateException {
  public LifecycleNotEndedException(String message) {
    super(message);
  }
}
