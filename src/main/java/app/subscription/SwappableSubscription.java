package app.subscription;

import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;

import rx.subscriptions.Subscriptions;

/**
 * The held value is the current subscription. UnsubscribedMarker.INSTANCE marks the terminal
 * state, and every setter refuses to leave that state once it is set.
 */
public final class SwappableSubscription extends AtomicReference<Subscription> implements Subscription {

    private static final long serialVersionUID = 995205034283130269L;

    public SwappableSubscription() {
    }

    /**
     * Callers never receive the marker itself.
     */
    public Subscription current() {
        Subscription subscription = super.get();
        return subscription == UnsubscribedMarker.INSTANCE ? Subscriptions.unsubscribed()
                : subscription;
    }

    @Override
    public boolean isUnsubscribed() {
        return get() == UnsubscribedMarker.INSTANCE;
    }

    public SwappableSubscription(Subscription initial) {
        // An ordered write is enough here, because the object is not yet shared with other
        // threads.
        lazySet(initial);
    }

    /**
     * Atomically replaces the current subscription held inside this container
     * with the new subscription without unsubscribing the previous one, or
     * unsubscribes the new subscription if this container has been unsubscribed.
     * <p>If the underlying subscription needs to be unsubscribed, use
     * {@link #update(Subscription)} instead.
     *
     * @param next the new subscription
     * @return true if the operation succeeded, false if this container
     * has been unsubscribed
     */
    public boolean replace(Subscription next) {
        // Retries until next is stored or the container is found unsubscribed. The previous
        // subscription stays active and remains the caller's to handle.
        for (;;) {
            Subscription current = get();
            if (current == UnsubscribedMarker.INSTANCE) {
                if (next != null) {
                    next.unsubscribe();
                }
                return false;
            }
            if (compareAndSet(current, next)) {
                return true;
            }
        }
    }

    /**
     * Replaces the underlying subscription with the next one in a single attempt
     * but doesn't unsubscribe the previous one.
     *
     * @param next the next subscription
     * @return false if this container has been unsubscribed, true otherwise
     */
    public boolean replaceWeak(Subscription next) {
        Subscription current = get();
        if (current == UnsubscribedMarker.INSTANCE) {
            if (next != null) {
                next.unsubscribe();
            }
            return false;
        }
        if (compareAndSet(current, next)) {
            return true;
        }

        // A failed CAS means another thread changed the value. next is unsubscribed only if that
        // change was unsubscription.
        Subscription recheck = get();
        if (recheck == UnsubscribedMarker.INSTANCE) {
            if (next != null) {
                next.unsubscribe();
            }
            return false;
        }
        return true;
    }

    @Override
    public void unsubscribe() {
        // The plain read skips the getAndSet when already unsubscribed. getAndSet ensures only one
        // racing thread obtains the old subscription.
        if (get() != UnsubscribedMarker.INSTANCE) {
            Subscription old = getAndSet(UnsubscribedMarker.INSTANCE);
            // old is the marker when another thread won the race.
            if (old != null && old != UnsubscribedMarker.INSTANCE) {
                old.unsubscribe();
            }
        }
    }

    /**
     * Atomically updates the current underlying subscription to the next
     * subscription or unsubscribes the next subscription if this
     * {@code SwappableSubscription} has been unsubscribed.
     *
     * @param next
     *            the next subscription
     * @return true if succeeded, false if this container has already been unsubscribed
     */
    public boolean update(Subscription next) {
        for (;;) {
            Subscription current = get();
            if (current == UnsubscribedMarker.INSTANCE) {
                if (next != null) {
                    next.unsubscribe();
                }
                return false;
            }
            if (compareAndSet(current, next)) {
                // The previous subscription is unsubscribed only after this thread removed it, so
                // it is unsubscribed exactly once.
                if (current != null) {
                    current.unsubscribe();
                }
                return true;
            }
            // else retry with the new current
        }
    }

    /**
     * Tries once to set the next subscription; if that fails, the next
     * subscription is unsubscribed.
     *
     * @param next
     *            the next subscription
     * @return true if the next subscription was set, or if the attempt failed and
     *         this container has been unsubscribed meanwhile; false otherwise
     */
    public boolean updateWeak(Subscription next) {
        // Every path returns on the first pass, so this loop never repeats.
        for (;;) {
            Subscription current = get();
            if (current == UnsubscribedMarker.INSTANCE) {
                if (next != null) {
                    next.unsubscribe();
                }
                return false;
            }
            if (compareAndSet(current, next)) {
                return true;
            }
            Subscription u = get();
            // After a lost race, next is always unsubscribed. The result is true only if the loss
            // was to unsubscription.
            if (next != null) {
                next.unsubscribe();
            }

            return u == UnsubscribedMarker.INSTANCE;
        }
    }
}
