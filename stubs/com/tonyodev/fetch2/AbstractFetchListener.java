/*
 * Stand-in for Fetch 2's AbstractFetchListener (com.tonyodev.fetch2.AbstractFetchListener): a
 * FetchListener whose callbacks do nothing, for the app to override.
 */
package com.tonyodev.fetch2;

public abstract class AbstractFetchListener implements FetchListener {

    @Override
    public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
    }

    @Override
    public void onCompleted(Download download) {
    }

    @Override
    public void onError(Download download, Error error, Throwable throwable) {
    }
}
