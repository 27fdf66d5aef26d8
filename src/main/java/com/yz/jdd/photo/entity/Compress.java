package com.yz.jdd.photo.entity;

/**
 * The largest file size of a picture: sizeLimit kilobytes, or megabytes when unit is "m".
 */
public class Compress {

    /**
     * There are no setters; the fields keep 0 or null unless set from outside.
     */
    private int sizeLimit;
    private String unit;

    public int getSizeLimit() {
        return sizeLimit;
    }

    public String getUnit() {
        return unit;
    }
}
