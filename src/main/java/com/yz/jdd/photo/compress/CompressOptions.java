package com.yz.jdd.photo.compress;

import com.yz.jdd.photo.model.LubanOptions;

import java.io.Serializable;

/**
 * How the pictures got are compressed: to a largest width and height (pixel compression, on unless
 * turned off) and a largest file size in bytes. 0 means no limit.
 */
public class CompressOptions implements Serializable {

    private int maxWidth;
    private int maxHeight;
    private long maxBytes;
    /**
     * On by default; turning it off leaves only the byte limit.
     */
    private boolean pixelCompress = true;

    /**
     * Copies luban's limits; pixel compression stays on.
     */
    public static CompressOptions ofLuban(LubanOptions luban) {
        CompressOptions options = new CompressOptions();
        options.maxWidth = luban.getMaxWidth();
        options.maxHeight = luban.getMaxHeight();
        options.maxBytes = luban.getMaxBytes();
        return options;
    }

    public CompressOptions enablePixelCompress(boolean enable) {
        pixelCompress = enable;
        return this;
    }

    public int getMaxWidth() {
        // Returns 0, meaning no width limit, when pixel compression is off.
        return pixelCompress ? maxWidth : 0;
    }

    public int getMaxHeight() {
        return pixelCompress ? maxHeight : 0;
    }

    public long getMaxBytes() {
        return maxBytes;
    }

    public static class Builder {
        private final CompressOptions options = new CompressOptions();

        /** The largest file size in bytes. */
        public Builder setMaxSize(int maxSize) {
            // maxSize is taken as bytes as it is; 0 or less means no limit.
            options.maxBytes = maxSize;
            return this;
        }

        public CompressOptions create() {
            return options;
        }
    }
}
