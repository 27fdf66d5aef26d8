/*
 * Stand-in for Fetch 2's download record (com.tonyodev.fetch2.Download): the request's id, URL
 * and file, how far it got (percent, -1 while the size is unknown) and its error.
 */
package com.tonyodev.fetch2;

import java.util.concurrent.Future;

public class Download {

    private final Request request;
    volatile long downloaded;
    volatile long total = -1;
    volatile Error error = Error.NONE;
    volatile boolean cancelled;
    Future<?> task;

    Download(Request request) {
        this.request = request;
    }

    public int getId() {
        return request.getId();
    }

    public String getUrl() {
        return request.getUrl();
    }

    public String getFile() {
        return request.getFile();
    }

    public int getProgress() {
        if (total <= 0) {
            return -1;
        }
        return (int) (downloaded * 100 / total);
    }

    public Error getError() {
        return error;
    }
}
