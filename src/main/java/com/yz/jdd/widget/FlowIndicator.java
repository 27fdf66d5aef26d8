/*
 * Draws count equal circles in one horizontal row, space apart, giving the dot at index selection
 * its own colour. Setters that change size (radius, space, count) call requestLayout so onMeasure
 * recomputes width and height; colour and selection setters only invalidate for a redraw. onDraw
 * centres the row in whatever size the view ends up with.
 */
package com.yz.jdd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page; the selected page's dot has its own colour.
 */
public class FlowIndicator extends View {
    private int count;
    /**
     * Not checked against count; an index outside 0..count-1 leaves every dot in normalColor.
     */
    private int selection;
    private float radius;
    private float space;
    private int normalColor;
    private int selectedColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
    }

    public void setSpace(float space) {
        this.space = space;
        requestLayout();
    }

    public void setNormalColor(int color) {
        this.normalColor = color;
        invalidate();
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
        invalidate();
    }

    public void setSelection(int index) {
        this.selection = index;
        invalidate();
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 3 dots, radius 5, space 4 give 30 + 8 = 38 px plus padding; a count of 0 gives
        // just the padding, and resolveSize may shrink the result to the parent's limit.
        int width = (int) (count * 2 * radius + Math.max(count - 1, 0) * space) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dots are centred in the view.
        float rowWidth = count * 2 * radius + Math.max(count - 1, 0) * space;
        // The first centre sits one radius in from the row's left edge; padding is not applied
        // here, so the row is centred on the full view width.
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? selectedColor : normalColor);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + space;
        }
    }
}
