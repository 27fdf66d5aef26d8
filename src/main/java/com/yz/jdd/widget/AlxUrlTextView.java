package com.yz.jdd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Message text of CommonDialog (R.id.content of dialog_update).
 */
public class AlxUrlTextView extends TextView {

    /**
     * Only the inflation constructor, so the view is created from layout XML.
     */
    public AlxUrlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
