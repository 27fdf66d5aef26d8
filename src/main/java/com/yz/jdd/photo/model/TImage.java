package com.yz.jdd.photo.model;

/**
 * One picture got: its file (cropped when a crop was asked), and the compressed copy when compression was on.
 */
public class TImage {

    private final String originalPath;
    /**
     * Null unless compression was on; equals originalPath when the file already fit.
     */
    private String compressPath;

    private TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public static TImage of(String originalPath) {
        return new TImage(originalPath);
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
