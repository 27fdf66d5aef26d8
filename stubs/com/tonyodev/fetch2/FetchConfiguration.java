/*
 * Stand-in for Fetch 2's configuration (com.tonyodev.fetch2.FetchConfiguration): how many
 * downloads run at once, the downloader, and how many times a failed download is retried.
 */
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2okhttp.OkHttpDownloader;

public class FetchConfiguration {

    final int downloadConcurrentLimit;
    final OkHttpDownloader httpDownloader;
    final int autoRetryMaxAttempts;

    private FetchConfiguration(Builder builder) {
        this.downloadConcurrentLimit = builder.downloadConcurrentLimit;
        this.httpDownloader = builder.httpDownloader;
        this.autoRetryMaxAttempts = builder.autoRetryMaxAttempts;
    }

    public static class Builder {

        private int downloadConcurrentLimit = 1;
        /**
         * Left null unless set, whereas Fetch falls back to its own default downloader when none
         * is given.
         */
        private OkHttpDownloader httpDownloader;
        private int autoRetryMaxAttempts;

        public Builder(Context context) {
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            this.downloadConcurrentLimit = limit;
            return this;
        }

        public Builder setHttpDownloader(OkHttpDownloader downloader) {
            this.httpDownloader = downloader;
            return this;
        }

        public Builder setAutoRetryMaxAttempts(int attempts) {
            this.autoRetryMaxAttempts = attempts;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
