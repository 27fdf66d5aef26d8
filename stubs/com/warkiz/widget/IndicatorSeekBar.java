/*
 * Stand-in for IndicatorSeekBar 2.x (com.warkiz.widget.IndicatorSeekBar): a platform SeekBar with
 * ticks. The tick count comes from the layout attribute isb_ticks_count; with two or more ticks
 * the thumb snaps to the nearest tick when the drag ends and SeekParams.thumbPosition is the
 * tick index.
 */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    private final int ticksCount;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int ticks = 0;
        if (attrs != null) {
            ticks = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "isb_ticks_count", 0);
            if (ticks == 0) {
                ticks = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/" + context.getPackageName(),
                        "isb_ticks_count", 0);
            }
        }
        ticksCount = ticks;
    }

    private int tickAt(int progress) {
        if (ticksCount < 2 || getMax() <= 0) {
            return 0;
        }
        return Math.round(progress * (ticksCount - 1) / (float) getMax());
    }

    public void setOnSeekChangeListener(final OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // Only thumbPosition is filled here; the library's SeekParams also carries
                    // progress, fromUser and the tick text, which this stub leaves out.
                    SeekParams params = new SeekParams();
                    params.thumbPosition = tickAt(progress);
                    listener.onSeeking(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (ticksCount >= 2) {
                    setProgress(Math.round(tickAt(getProgress()) * getMax() / (float) (ticksCount - 1)));
                }
                if (listener != null) {
                    listener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }
}
