package com.yz.jdd.photo.view;

/**
 * Takes the rotation amount and the pivot point it turns about.
 */
interface OnRotateListener {
    /**
     * Called when the photo needs to rotate
     *
     * @param degrees The degrees rotated
     * @param focusX   The pivot point x to rotate
     * @param focusY   The pivot point y to rotate
     */
    void onRotate(float degrees, float focusX, float focusY);
}
