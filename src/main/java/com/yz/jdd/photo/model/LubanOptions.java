package com.yz.jdd.photo.model;

import java.io.Serializable;

/**
 * Compression limits: the largest width and height in pixels, and the largest file size (maxSize,
 * in bytes; in kilobytes when unit is "m", i.e. maxSize * 1024 bytes). 0 means no limit.
 */
public class LubanOptions implements Serializable {

    private int maxWidth;
    private int maxHeight;
    private int maxSize;
    private String unit;

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    /** The file size limit in bytes, 0 for none. */
    public long getMaxBytes() {
        // unit is matched by its first letter, ignoring case, so "m" and "MB" both multiply. For
        // example, maxSize 200 with unit "m" gives 204800 bytes, computed in long.
        return unit != null && unit.toLowerCase().startsWith("m") ? maxSize * 1024L : maxSize;
    }

    public static class Builder {
        private final LubanOptions options = new LubanOptions();

        public Builder setMaxWidth(int maxWidth) {
            options.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            options.maxHeight = maxHeight;
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            options.maxSize = maxSize;
            return this;
        }

        /** "k" (or none): maxSize is in bytes; "m": maxSize is in kilobytes. */
        public Builder setUnit(String unit) {
            options.unit = unit;
            return this;
        }

        public LubanOptions create() {
            return options;
        }
    }
}
