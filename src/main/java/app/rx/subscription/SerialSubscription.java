package app.rx.subscription;

import app.subscription.SwappableSubscription;
import rx.Subscription;

/**
 * Subscription that when replaced (with {@link #replace(Subscription)})
 * unsubscribes from the old one automatically.
 */
public final class SerialSubscription implements Subscription {
  /**
   * All state lives in this delegate. This class only adds the null check on replace.
   */
  final SwappableSubscription subscription
      = new SwappableSubscription();

  /**
   * Sets new {@link Subscription} and unsubscribes from old one.
   *
   * @param newSubscription new {@code Subscription} to switch to.
   */
  public void replace(Subscription newSubscription) {
    // Null is rejected here instead of being handed to the delegate.
    if (newSubscription == null) {
      throw new IllegalArgumentException("Subscription can not be null");
    }
    subscription.update(newSubscription);
  }


  @Override public boolean isUnsubscribed() {
    return subscription.isUnsubscribed();
  }

  @Override public void unsubscribe() {
    subscription.unsubscribe();
  }
}
