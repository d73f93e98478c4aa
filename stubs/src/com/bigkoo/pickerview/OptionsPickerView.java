/*
 * Offers only the single-list setPicker, without the library's linked second and third lists; an
 * empty list still gets one blank row, because NumberPicker needs at least one value.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Android-PickerView 3.x OptionsPickerView: a bottom dialog with one wheel over the
// list given to setPicker; submit reports the picked index as options1 (options2 and options3 are
// 0: the app gives one list only).
public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final List<T> items = new ArrayList<>();
    private NumberPicker wheel;

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    OptionsPickerView(Builder builder) {
        super(builder.context, builder);
        this.listener = builder.listener;
    }

    public void setPicker(List<T> options) {
        items.clear();
        items.addAll(options);
        if (wheel != null) {
            fill();
        }
    }

    @Override
    View createWheels() {
        wheel = wheel();
        wheel.setWrapSelectorWheel(false);
        fill();
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.addView(wheel);
        return row;
    }

    private void fill() {
        String[] labels = new String[Math.max(1, items.size())];
        labels[0] = "";
        for (int i = 0; i < items.size(); i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(0);
    }

    @Override
    void onSubmit(View v) {
        if (items.isEmpty()) {
            return;
        }
        listener.onOptionsSelect(wheel.getValue(), 0, 0, v);
    }

    public static class Builder extends PickerStyle<Builder> {
        final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            super(context);
            this.listener = listener;
        }

        public Builder setContentTextSize(int sizeSp) {
            contentTextSize = sizeSp;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }
}
