/*
 * Stand-in for the Fetch 2 download manager (com.tonyodev.fetch2.Fetch): each enqueued request is
 * downloaded through the configured OkHttpDownloader on a background thread (at most the
 * configured number at once) into its file; progress, completion and errors go to the registered
 * FetchListeners on the main thread.
 */
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class Fetch {

    public static class Impl {

        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    private final FetchConfiguration configuration;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<FetchListener> listeners = new CopyOnWriteArraySet<>();
    private final Map<Integer, Download> downloads = new ConcurrentHashMap<>();
    private volatile boolean closed;

    private Fetch(FetchConfiguration configuration) {
        this.configuration = configuration;
        this.executor = Executors.newFixedThreadPool(Math.max(1, configuration.downloadConcurrentLimit), runnable -> {
            Thread thread = new Thread(runnable, "fetch-download");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Unlike Fetch, which throws a FetchException once the instance is closed, this stub makes no
     * closed check, and it never calls func2, where the library reports an enqueue failure through
     * it with the Error.
     */
    public Fetch enqueue(final Request request, final Func<Request> func, final Func<Error> func2) {
        final Download download = new Download(request);
        downloads.put(request.getId(), download);
        download.task = executor.submit(() -> run(download));
        if (func != null) {
            mainHandler.post(() -> func.call(request));
        }
        return this;
    }

    /** Nothing in this stand-in pauses a download, so there is nothing to resume. */
    public Fetch resumeAll() {
        return this;
    }

    /** Cancels and forgets every download of this instance; files already written stay. */
    public Fetch removeAll() {
        for (Download download : downloads.values()) {
            download.cancelled = true;
            download.task.cancel(true);
        }
        downloads.clear();
        return this;
    }

    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
        removeAll();
        executor.shutdownNow();
        listeners.clear();
    }

    private void run(Download download) {
        for (int attempt = 0; ; attempt++) {
            try {
                transfer(download);
                downloads.remove(download.getId());
                dispatch(download, listener -> listener.onCompleted(download));
                return;
            } catch (IOException e) {
                if (download.cancelled) {
                    return;
                }
                if (attempt < configuration.autoRetryMaxAttempts) {
                    continue;
                }
                download.error = e instanceof RequestFailed ? Error.REQUEST_NOT_SUCCESSFUL : Error.UNKNOWN;
                downloads.remove(download.getId());
                dispatch(download, listener -> listener.onError(download, download.error, e));
                return;
            }
        }
    }

    private void transfer(Download download) throws IOException {
        download.downloaded = 0;
        try (Response response = configuration.httpDownloader.execute(download.getUrl())) {
            if (!response.isSuccessful()) {
                throw new RequestFailed("HTTP " + response.code() + " for " + download.getUrl());
            }
            ResponseBody body = response.body();
            download.total = body.contentLength();
            File file = new File(download.getFile());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            long start = SystemClock.elapsedRealtime();
            int reported = Integer.MIN_VALUE;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (download.cancelled || Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException("download cancelled");
                    }
                    out.write(buffer, 0, n);
                    download.downloaded += n;
                    int progress = download.getProgress();
                    if (progress != reported) {
                        reported = progress;
                        long elapsed = Math.max(1, SystemClock.elapsedRealtime() - start);
                        final long bytesPerSecond = download.downloaded * 1000 / elapsed;
                        final long eta = download.total > 0 && bytesPerSecond > 0
                                ? (download.total - download.downloaded) * 1000 / bytesPerSecond : -1;
                        dispatch(download, listener -> listener.onProgress(download, eta, bytesPerSecond));
                    }
                }
            }
            if (download.total <= 0) {
                download.total = download.downloaded;
            }
        }
    }

    private interface Event {
        void send(FetchListener listener);
    }

    private void dispatch(Download download, Event event) {
        mainHandler.post(() -> {
            if (closed || download.cancelled) {
                return;
            }
            for (FetchListener listener : listeners) {
                event.send(listener);
            }
        });
    }

    private static class RequestFailed extends IOException {
        RequestFailed(String message) {
            super(message);
        }
    }
}
