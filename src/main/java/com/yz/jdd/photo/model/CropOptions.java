package com.yz.jdd.photo.model;

import java.io.Serializable;

/**
 * How a picture is cropped: to the aspectX:aspectY ratio (or outputX:outputY when no ratio is
 * given), centred, then scaled to outputX x outputY pixels when those are given; saved as format.
 */
public class CropOptions implements Serializable {

    /**
     * 0 means not set: crop falls back from aspect to output size, and skips scaling when an
     * output side is 0.
     */
    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;
    /**
     * Compared with "png" ignoring case; null or any other value means JPEG.
     */
    private String format;

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public int getOutputX() {
        return outputX;
    }

    public int getOutputY() {
        return outputY;
    }

    public String getFormat() {
        return format;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            options.aspectY = aspectY;
            return this;
        }

        public Builder setOutputX(int outputX) {
            options.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            options.outputY = outputY;
            return this;
        }

        /** "png" saves PNG; anything else JPEG. */
        public Builder setFormat(String format) {
            options.format = format;
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
