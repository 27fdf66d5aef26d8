package com.yz.jdd.photo.entity;

/**
 * What a page asks of takePicture / selectPicture:
 * {compress:{sizeLimit,unit}, maxSize:{width,height}, crop:{widthRatio,heightRatio}, format, maxNum}.
 */
public class Photo {

    /**
     * compress, maxSize and crop are null when not set.
     */
    private Compress compress;
    private MaxSize maxSize;
    private Crop crop;
    private String format;
    /**
     * 0 when not set.
     */
    private int maxNum;

    public Compress getCompress() {
        return compress;
    }

    public MaxSize getMaxSize() {
        return maxSize;
    }

    public Crop getCrop() {
        return crop;
    }

    /** The image format of a cropped picture: "png" or "jpg". */
    public String getFormat() {
        return format;
    }

    /** How many pictures may be picked. */
    public int getMaxNum() {
        return maxNum;
    }
}
