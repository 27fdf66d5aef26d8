package com.yz.jdd.photo.entity;

/**
 * The width to height ratio a picture is cropped to.
 */
public class Crop {

    /**
     * There are no setters; both stay 0 unless set from outside.
     */
    private int widthRatio;
    private int heightRatio;

    public int getWidthRatio() {
        return widthRatio;
    }

    public int getHeightRatio() {
        return heightRatio;
    }
}
