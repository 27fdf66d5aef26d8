package app.rx.subscription;

import java.util.concurrent.atomic.AtomicReference;

import rx.functions.Action0;
import rx.Subscription;

/**
 * Subscription that invokes {@link Action0} when unsubscribed.
 */
public final class ActionSubscription implements Subscription {
    /**
     * Sentinel for the unsubscribed state. It is compared by identity and never invoked.
     */
    static final Action0 EMPTY_ACTION = new Action0() {
        @Override
        public void call() {
        }
    };
    final AtomicReference<Action0> action;


    /**
     * Private constructor, use static {@link #create(Action0)} method.
     *
     * @param action - {@link Action0} to invoke when unsubscribed
     */
    private ActionSubscription(Action0 action) {
        this.action = new AtomicReference<Action0>(action);
    }

    /**
     * Creates ActionSubscription with given {@link Action0}.
     *
     * @param action {@link Action0} to invoke.
     * @return {@code ActionSubscription}.
     */
    public static ActionSubscription create(Action0 action) {
        return new ActionSubscription(action);
    }

    /**
     * Invokes {@link Action0} if not unsubscribed yet.
     */
    @Override
    public void unsubscribe() {
        // The plain read skips the atomic write once already unsubscribed.
        if (action.get() != EMPTY_ACTION) {
            // getAndSet hands the real action to exactly one caller, so it runs at most once even
            // under concurrent unsubscribe calls.
            Action0 unsubscribeAction = action.getAndSet(EMPTY_ACTION);
            // A null action from create is tolerated: it is swapped out and nothing is called.
            if (unsubscribeAction != null && unsubscribeAction != EMPTY_ACTION) {
                unsubscribeAction.call();
            }
        }
    }

    @Override
    public boolean isUnsubscribed() {
        return action.get() == EMPTY_ACTION;
    }
}
