/*
 * Sentinel subscription that always reports unsubscribed and whose unsubscribe does nothing.
 */
package app.subscription;

import rx.Subscription;

public enum UnsubscribedMarker implements Subscription {

    INSTANCE;

    @Override
    public boolean isUnsubscribed() {
        return true;
    }

    @Override
    public void unsubscribe() {

    }

}
