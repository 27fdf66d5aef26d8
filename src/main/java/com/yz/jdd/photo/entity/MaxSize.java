package com.yz.jdd.photo.entity;

/**
 * The largest width and height of a picture, in pixels.
 */
public class MaxSize {

    /**
     * Width and height are text, so users must parse them as numbers.
     */
    private String width;
    private String height;

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}
