package com.yz.jdd.photo.model;

/**
 * Options of a picture taken: whether its rotation is corrected.
 */
public class TakePhotoOptions {

    /**
     * False until set through the Builder.
     */
    private boolean correctImage;

    public static class Builder {
        private final TakePhotoOptions options = new TakePhotoOptions();

        public Builder setCorrectImage(boolean correctImage) {
            options.correctImage = correctImage;
            return this;
        }

        public TakePhotoOptions create() {
            return options;
        }
    }
}
