/*
 * Stand-in for Fetch 2's download request (com.tonyodev.fetch2.Request): a URL and the file to
 * write; its id is derived from both, so the same URL and file give the same id.
 */
package com.tonyodev.fetch2;

public class Request {

    private final String url;
    private final String file;
    private Priority priority = Priority.NORMAL;
    private NetworkType networkType = NetworkType.ALL;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public int getId() {
        return url.hashCode() * 31 + file.hashCode();
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    /**
     * Stored but ignored here; the library's Fetch honours priority.
     */
    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }
}
