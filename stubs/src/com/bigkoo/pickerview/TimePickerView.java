/*
 * Builds all six wheels when the dialog first opens and sets their start values then; a change of
 * year or month re-bounds the day wheel, and submit puts all six values into the Date, hidden
 * wheels included.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

// Stand-in for Android-PickerView 3.x TimePickerView: a bottom dialog with wheels for year (1900 to
// 2100), month, day, hour, minute and second, starting at the current time; setType chooses which
// wheels show and setLabel the text after each. Submit reports the picked date.
public class TimePickerView extends BasePickerView {
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final String[] labels;
    private final NumberPicker[] wheels = new NumberPicker[6];

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    TimePickerView(Builder builder) {
        super(builder.context, builder);
        this.listener = builder.listener;
        this.type = builder.type;
        this.labels = builder.labels;
    }

    @Override
    View createWheels() {
        Calendar now = Calendar.getInstance();
        int[] min = {START_YEAR, 1, 1, 0, 0, 0};
        int[] max = {END_YEAR, 12, now.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59};
        int[] value = {now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)};
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        // Unlike the options wheel, these keep NumberPicker's default wrap-around, so scrolling
        // from December on to January leaves the year unchanged, whereas the library's time picker
        // does not loop unless setCyclic is turned on.
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker wheel = wheel();
            wheel.setMinValue(min[i]);
            wheel.setMaxValue(max[i]);
            wheel.setValue(value[i]);
            wheels[i] = wheel;
            if (type[i]) {
                row.addView(wheel);
                if (labels[i] != null && !labels[i].isEmpty()) {
                    row.addView(text(labels[i], style.contentTextSize, style.textColorCenter));
                }
            }
        }
        NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        wheels[0].setOnValueChangedListener(monthChange);
        wheels[1].setOnValueChangedListener(monthChange);
        return row;
    }

    /** Keeps the day wheel within the days of the picked month. */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = Math.min(wheels[2].getValue(), days);
        wheels[2].setMaxValue(days);
        wheels[2].setValue(day);
    }

    @Override
    void onSubmit(View v) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue(),
                wheels[3].getValue(), wheels[4].getValue(), wheels[5].getValue());
        listener.onTimeSelect(c.getTime(), v);
    }

    public static class Builder extends PickerStyle<Builder> {
        final OnTimeSelectListener listener;
        boolean[] type = {true, true, true, true, true, true};
        String[] labels = {"年", "月", "日", "时", "分", "秒"};

        public Builder(Context context, OnTimeSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        /** Which of year, month, day, hours, minutes, seconds show. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            this.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
