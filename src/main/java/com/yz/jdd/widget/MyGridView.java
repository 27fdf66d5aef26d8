package com.yz.jdd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that takes the full height of all its rows, for use inside a scrolling parent.
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a measure spec holds makes the grid measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Only the height spec is replaced, and the width from the parent passes through. The grid
        // then has nothing to scroll, so its parent must do the scrolling.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
