package app.rx.subscription;

import rx.functions.Action0;
import rx.Subscription;

/**
 * Factory methods for subscriptions.
 */
public final class Subscriptions {

    /**
     * A single shared instance is enough because EmptySubscription has no fields.
     */
    private static final EmptySubscription UNSUBSCRIBED = new EmptySubscription();

    /**
     * Creates ActionSubscription with given {@link Action0}.
     *
     * @param action {@link Action0} to invoke.
     * @return {@code ActionSubscription}.
     */
    public static Subscription create(Action0 action) {
        return ActionSubscription.create(action);
    }

    /**
     * Creates and returns a {@code Subscription} that is already unsubscribed.
     *
     * @return the {@code Subscription} that is already unsubscribed
     */
    public static Subscription unsubscribed() {
        return UNSUBSCRIBED;
    }

    static final class EmptySubscription implements Subscription {

        @Override
        public boolean isUnsubscribed() {
            // Always reports unsubscribed, so CompositeSubscription.add drops it right away.
            return true;
        }

        /**
         * Nothing to release, so calling this repeatedly has no effect.
         */
        @Override
        public void unsubscribe() {

        }

    }

}
