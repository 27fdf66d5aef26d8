package com.yz.jdd.photo.model;

import com.google.gson.JsonElement;

/**
 * What a page asks of uploadPicture: the address to send to, the picture (a path or file:// address)
 * and the form fields sent with it (an object, or a JSON text of one).
 */
public class Upload {

    private String url;
    private String file;
    /**
     * A JsonElement, so it can hold either an object or a JSON string of one.
     */
    private JsonElement data;

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    public JsonElement getData() {
        return data;
    }
}
