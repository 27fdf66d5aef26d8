/*
 * Stand-in for Fetch 2's listener (com.tonyodev.fetch2.FetchListener): Fetch calls it on the main
 * thread as a download advances, completes or fails.
 */
package com.tonyodev.fetch2;

/**
 * Only three callbacks; the library's listener has more, such as onQueued.
 */
public interface FetchListener {

    void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    void onCompleted(Download download);

    void onError(Download download, Error error, Throwable throwable);
}
