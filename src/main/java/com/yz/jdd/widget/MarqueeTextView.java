package com.yz.jdd.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line text that scrolls without end while the marquee is enabled.
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both the marquee and the end ellipsis work only on single-line text.
        setSingleLine(true);
    }

    public void setMarqueeEnable(boolean enable) {
        if (enable) {
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // -1 repeats the marquee without limit. When disabled, long text is cut with an
            // ellipsis at the end.
            setMarqueeRepeatLimit(-1);
        } else {
            setEllipsize(TextUtils.TruncateAt.END);
        }
        // A TextView runs its marquee only while selected or focused.
        setSelected(enable);
    }
}
