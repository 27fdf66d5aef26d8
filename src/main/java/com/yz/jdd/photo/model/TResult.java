/*
 * Holds the pictures got as one result: of(List) keeps the given list itself, and of(TImage) wraps
 * one picture in a new one-element list.
 */
package com.yz.jdd.photo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures got; getImage() is the first.
 */
public class TResult {

    private final List<TImage> images;

    private TResult(List<TImage> images) {
        this.images = images;
    }

    public static TResult of(List<TImage> images) {
        return new TResult(images);
    }

    public static TResult of(TImage image) {
        List<TImage> images = new ArrayList<>();
        images.add(image);
        return new TResult(images);
    }

    public TImage getImage() {
        // An empty list gives null instead of throwing.
        return images.isEmpty() ? null : images.get(0);
    }

    public List<TImage> getImages() {
        return images;
    }
}
