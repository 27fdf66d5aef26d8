/*
 * Stand-in for the IndicatorSeekBar change record (com.warkiz.widget.SeekParams): thumbPosition
 * is the index of the tick the thumb is at (0 for the first tick).
 */
package com.warkiz.widget;

/**
 * Only thumbPosition; the library's SeekParams also carries progress and fromUser.
 */
public class SeekParams {

    public int thumbPosition;
}
