/*
 * Stand-in for the PickerView time picker (com.bigkoo.pickerview.view.TimePickerView): shown over
 * the activity's content, at the bottom, with the app's layout on top of one wheel per field
 * (year, month, day, hour, minute, second; the fields the type leaves out keep the starting
 * date's value). Each wheel only offers values inside the date range, given the fields before
 * it. returnData hands the date on the wheels to the OnTimeSelectListener. The wheels go into the
 * layout's view with id "timepicker" when it has one, otherwise below the layout.
 */
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final PickerOptions options;
    private final FrameLayout root;
    private final WheelView[] wheels = new WheelView[FIELDS.length];
    private final int[] values = new int[FIELDS.length];
    private final int[] lows = new int[FIELDS.length];
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(PickerOptions options) {
        this.options = options;
        Context context = options.context;
        start = options.startDate != null ? options.startDate : dateOf(1900, 0, 1, 0, 0, 0);
        end = options.endDate != null ? options.endDate : dateOf(2100, 11, 31, 23, 59, 59);
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        if (date.before(start)) {
            date = start;
        } else if (date.after(end)) {
            date = end;
        }
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = date.get(FIELDS[i]);
        }

        root = new FrameLayout(context);
        root.setBackgroundColor(0x60000000);
        root.setOnClickListener(v -> {
            if (options.cancelable) {
                dismiss();
            }
        });
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setClickable(true);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        View custom = null;
        ViewGroup wheelBox = null;
        // The public picker shows its own layout with submit and cancel buttons when no
        // CustomListener is set, and inflates layoutRes only for a CustomListener; this stub
        // inflates layoutRes whenever it is set and otherwise shows bare wheels.
        if (options.layoutRes != 0) {
            custom = LayoutInflater.from(context).inflate(options.layoutRes, content, false);
            content.addView(custom);
            int boxId = context.getResources().getIdentifier("timepicker", "id", context.getPackageName());
            View box = boxId != 0 ? custom.findViewById(boxId) : null;
            if (box instanceof ViewGroup) {
                wheelBox = (ViewGroup) box;
                // The public picker looks up its six WheelViews by id inside this view; this stub
                // empties it and adds wheels of its own.
                wheelBox.removeAllViews();
            }
        }
        if (wheelBox == null) {
            LinearLayout box = new LinearLayout(context);
            content.addView(box, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            wheelBox = box;
        }
        float textSize = options.textSizeContent * context.getResources().getDisplayMetrics().scaledDensity;
        for (int i = 0; i < FIELDS.length; i++) {
            WheelView wheel = new WheelView(context);
            wheel.setTextSize(textSize);
            wheel.setLineSpacingMultiplier(options.lineSpacingMultiplier);
            wheel.setDividerColor(options.dividerColor);
            wheel.setLabel(options.labels[i]);
            wheel.isCenterLabel(options.isCenterLabel);
            wheel.setTextXOffset(options.textXOffsets[i]);
            wheel.setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            final int field = i;
            wheel.setOnItemSelectedListener(index -> {
                values[field] = lows[field] + index;
                refresh(field + 1);
            });
            wheelBox.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            wheels[i] = wheel;
        }
        refresh(0);
        if (options.customListener != null && custom != null) {
            options.customListener.customLayout(custom);
        }
    }

    private static Calendar dateOf(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }

    /** Recomputes the values offered by the wheels from index from onwards. */
    private void refresh(int from) {
        for (int i = from; i < FIELDS.length; i++) {
            boolean atStart = true;
            boolean atEnd = true;
            for (int j = 0; j < i; j++) {
                atStart &= values[j] == start.get(FIELDS[j]);
                atEnd &= values[j] == end.get(FIELDS[j]);
            }
            int low = atStart ? start.get(FIELDS[i]) : (i == 2 ? 1 : 0);
            int high = atEnd ? end.get(FIELDS[i]) : maximum(i);
            values[i] = Math.max(low, Math.min(high, values[i]));
            lows[i] = low;
            List<String> items = new ArrayList<>();
            for (int v = low; v <= high; v++) {
                items.add(String.valueOf(i == 1 ? v + 1 : v));
            }
            wheels[i].setItems(items);
            wheels[i].setCurrentItem(values[i] - low);
        }
    }

    private int maximum(int index) {
        switch (index) {
            case 1:
                return 11;
            case 2:
                return dateOf(values[0], values[1], 1, 0, 0, 0).getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3:
                return 23;
            default:
                return 59;
        }
    }

    /** Hands the date on the wheels to the OnTimeSelectListener. */
    public void returnData() {
        if (options.timeSelectListener != null) {
            Calendar date = dateOf(values[0], values[1], values[2], values[3], values[4], values[5]);
            options.timeSelectListener.onTimeSelect(date.getTime(), null);
        }
    }

    /**
     * show and dismiss take effect at once here, with none of the public picker's slide-in and
     * slide-out animations.
     */
    public void show() {
        if (root.getParent() == null) {
            ViewGroup decor = ((Activity) options.context).getWindow().getDecorView().findViewById(android.R.id.content);
            decor.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }
}
