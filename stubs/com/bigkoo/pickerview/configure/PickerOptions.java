/*
 * Stand-in for the PickerView settings (com.bigkoo.pickerview.configure.PickerOptions): what
 * TimePickerBuilder collects and TimePickerView is built from.
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {

    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public int layoutRes;
    public CustomListener customListener;
    /** Wheel text size in sp. */
    public int textSizeContent = 18;
    public String[] labels = {"", "", "", "", "", ""};
    public int[] textXOffsets = new int[6];
    public float lineSpacingMultiplier = 1.6f;
    public boolean isCenterLabel = true;
    public int dividerColor = 0xFFD5D5D5;
    public boolean cancelable = true;
}
