/*
 * Draws a numeric keypad whose confirm key and two payment keys are customised on top of the
 * standard key rendering. onDraw lets the parent draw every key first, then repaints the done key
 * with a colour background and its label, and writes text labels over the keys whose codes match
 * two integer string resources. Label text size is scaled from a 720-pixel design width to the
 * screen width, but only in the two-argument constructor, which needs an Activity context.
 * keyHeight is refreshed on each draw from the first key.
 */
package com.yz.jdd.widget.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.beikehaodian.smartshop.R;

import java.util.List;

public class MyKeyBoardView extends KeyboardView {
    private Keyboard keyboard;
    private String okText = "";
    private String clearText = "清空";

    private String cashText = "现金";
    private String bankCardText = "银行卡";

    private int normalColor = 0xff459dff;
    private int payTextColor = 0xff459dff;
    private int textColorDark = 0xff333333;
    private int okTextColor = 0xffffffff;
    private int pressedColor = 0xff459dff;
    /**
     * Size in design pixels. On a 1080-pixel-wide screen the two-argument constructor turns it
     * into 36 * 1080 / 720 = 54.
     */
    private int textSize = 36;
    private int keyHeight = 107;

    public static int designWidth = 720;
    private Context context;

    /**
     * This constructor does not scale textSize, so labels stay at 36 pixels.
     */
    public MyKeyBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

    }

    public MyKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        textSize = getTextSizeWithScreen();
    }

    private void drawKeyBackground(Drawable drawable, Canvas canvas, Keyboard.Key key) {
        int[] drawableState = key.getCurrentDrawableState();
        // Keys whose first code is 0 skip setState and draw with whatever state the shared
        // drawable last had.
        if (key.codes[0] != 0) {
            drawable.setState(drawableState);
        }
        drawable.setBounds(key.x, key.y, key.x + key.width, key.y
                + key.height);
        drawable.draw(canvas);
    }

    private void drawKeyLabel(Canvas canvas, Keyboard.Key key, int color, String label) {
        Paint p = new Paint();
        p.setTextAlign(Paint.Align.CENTER);
        p.setStrokeWidth(1);
        p.setAntiAlias(true);
        p.setTextSize(textSize);
        p.setColor(color);
        if (TextUtils.isEmpty(label)) {
            if (key.icon != null) {
                // Centres the icon in the key. For example, a 180-wide key with a 48-wide icon
                // gets a left edge at key.x + 66.
                key.icon.setBounds(key.x + (key.width - key.icon.getIntrinsicWidth()) / 2, key.y + (key.height - key.icon.getIntrinsicHeight()) / 2,
                        key.x + (key.width - key.icon.getIntrinsicWidth()) / 2 + key.icon.getIntrinsicWidth(),
                        key.y + (key.height - key.icon.getIntrinsicHeight()) / 2 + key.icon.getIntrinsicHeight());
                key.icon.draw(canvas);
            }
        } else {
            // The baseline is set half the text size below the key centre, minus 2 pixels, so the
            // glyphs sit roughly centred vertically.
            canvas.drawText(label,
                    key.x + key.width / 2,
                    key.y + key.height / 2 + p.getTextSize() / 2.0f - 2,
                    p);
        }

    }

    /**
     * A colour of -1 leaves that state without a drawable, so opaque white (0xffffffff, which is
     * -1 as an int) counts as "no colour".
     */
    public StateListDrawable createStateDrawable(int color, int colorPressed) {
        ColorDrawable normal = null;
        ColorDrawable pressed = null;
        StateListDrawable states = new StateListDrawable();
        if (color != -1)
            normal = new ColorDrawable(color);
        if (colorPressed != -1)
            pressed = new ColorDrawable(colorPressed);
        // The pressed state is added before the empty state set because StateListDrawable uses the
        // first entry that matches, and an empty set matches every state.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, normal);
        return states;

    }

    /**
     * Null or empty input is ignored and the previous label is kept.
     */
    public void setOkButton(String ok) {
        if (!TextUtils.isEmpty(ok))
            this.okText = ok;
    }

    public void setClearButton(String clear) {
        if (!TextUtils.isEmpty(clear))
            this.clearText = clear;
    }

    /**
     * Until the first onDraw this returns the default 107; after that it returns the first key's
     * height.
     */
    public int getKeyHeight() {
        return keyHeight;
    }

    public int getTextSizeWithScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        // The context must be an Activity, or the cast throws. The result scales the current
        // textSize, so each call multiplies on top of earlier scaling.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        float factor = metrics.widthPixels / (float) designWidth;
        return (int) (textSize * factor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Keyboard.Key> keys;
        keyboard = getKeyboard();
        if (keyboard != null) {
            keys = keyboard.getKeys();
        } else {
            keys = null;
        }
        if (keys != null) {
            // The keyboard must have at least one key here.
            keyHeight = keys.get(0).height;
            StateListDrawable sd = createStateDrawable(normalColor, pressedColor);
            for (Keyboard.Key key : keys) {

                if (key.codes[0] == Keyboard.KEYCODE_DONE) {
                    if (sd != null)
                        drawKeyBackground(sd, canvas, key);
                    else
                        drawKeyBackground(context.getResources().getDrawable(R.drawable.bg_keyboardview_yes), canvas, key);
                    drawKeyLabel(canvas, key, okTextColor, okText);
                } else if (key.codes[0] == Integer.valueOf(getResources().getString(R.string.pay_type_1_code))) {
                    drawKeyLabel(canvas, key, payTextColor, cashText);
                } else if (key.codes[0] == Integer.valueOf(getResources().getString(R.string.pay_type_2_code))) {
                    drawKeyLabel(canvas, key, payTextColor, bankCardText);
                }
            }

        }
    }
}
