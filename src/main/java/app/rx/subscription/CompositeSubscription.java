package app.rx.subscription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.exceptions.Exceptions;

/**
 * Subscription that can contain multiple other Subscriptions and it is thread-safe.
 * When unsubscribe() is called on the CompositeSubscription it will unsubscribe all of the
 * Subscriptions added to it.
 */
public final class CompositeSubscription implements Subscription {
  /**
   * Created lazily and set to null on unsubscribe. Guarded by this.
   */
  private Set<Subscription> subscriptions;

  private volatile boolean unsubscribed;

  /**
   * Every subscription is unsubscribed even if some throw. Collected errors go to
   * Exceptions.throwIfAny after the loop.
   */
  private static void unsubscribeAll(Collection<Subscription> subscriptions) {
    if (subscriptions == null) {
      return;
    }

    List<Throwable> es = null;

    for (Subscription s : subscriptions) {
      try {
        s.unsubscribe();
      } catch (Throwable e) {
        if (es == null) {
          es = new ArrayList<Throwable>();
        }
        es.add(e);
      }
    }

    Exceptions.throwIfAny(es);
  }

  /**
   * Adds a new {@link Subscription} to this {@code CompositeSubscription} if
   * the {@code CompositeSubscription} is not yet unsubscribed. If the {@code CompositeSubscription}
   * <em>is</em> unsubscribed, {@code add} will indicate this by explicitly unsubscribing the new
   * {@code Subscription} as well.
   *
   * @param s the {@code Subscription} to add
   */
  public void add(Subscription s) {
    // Already unsubscribed entries are dropped without being stored.
    if (s.isUnsubscribed()) return;
    // The volatile read avoids the lock on the fast path. It is re-checked under the lock because
    // unsubscribe may win in between.
    if (!unsubscribed) {
      synchronized (this) {
        if (!unsubscribed) {
          if (subscriptions == null) {
            // A HashSet stores a subscription added twice only once, so it is unsubscribed once.
            subscriptions = new HashSet<Subscription>(4);
          }
          subscriptions.add(s);
          return;
        }
      }
    }
    // call after leaving the synchronized block so we're not holding a lock while executing this
    s.unsubscribe();
  }

  /**
   * Removes a {@link Subscription} from this {@code CompositeSubscription}, and unsubscribes the {@code Subscription}.
   *
   * @param s the {@code Subscription} to remove
   */
  public void remove(final Subscription s) {
    // After unsubscribe the set is gone and s is left as it is.
    if (unsubscribed) {
      return;
    }
    boolean unsubscribe = false;
    synchronized (this) {
      if (unsubscribed || subscriptions == null) {
        return;
      }
      // Only a subscription actually held here is unsubscribed. Unknown ones are left alone.
      unsubscribe = subscriptions.remove(s);
    }
    // if we removed successfully we then need to call unsubscribe on it (outside of the lock)
    if (unsubscribe) {
      s.unsubscribe();
    }
  }

  @Override public boolean isUnsubscribed() {
    return unsubscribed;
  }

  /**
   * Unsubscribes any subscriptions that have been added to this {@code CompositeSubscription}.
   */
  @Override public void unsubscribe() {
    if (unsubscribed) {
      return;
    }
    Set<Subscription> subscriptions;
    synchronized (this) {
      if (unsubscribed) return;
      // The flag and the detached set change together under the lock, so a concurrent add either
      // lands in this set or unsubscribes itself.
      unsubscribed = true;
      subscriptions = this.subscriptions;
      this.subscriptions = null;
    }
    // we will only get here once
    unsubscribeAll(subscriptions);
  }
}
