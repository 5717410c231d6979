// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: wheels for
// year, month, day, hour, minute and second (those the type shows), kept inside the range.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] wheel = new NumberPicker[6];
    private final Calendar start, end;

    public TimePickerView(PickerOptions options) {
        super(options);
        start = options.startDate != null ? options.startDate : year(1900, 0);
        end = options.endDate != null ? options.endDate : year(2100, 11);
        for (int i = 0; i < 6; i++) {
            final String label = options.labels.length > i && options.labels[i] != null ? options.labels[i] : "";
            wheel[i] = addWheel(options.cyclic);
            wheel[i].setFormatter(value -> (value < 10 ? "0" : "") + value + label);
            wheel[i].setVisibility(options.type.length > i && options.type[i] ? View.VISIBLE : View.GONE);
        }
        // Only the year wheel follows the range, and a date outside it is pulled back by clamp at
        // submit, while Android-PickerView also narrows the month, day and time wheels in the
        // first and last years of the range.
        wheel[0].setMinValue(start.get(Calendar.YEAR));
        wheel[0].setMaxValue(end.get(Calendar.YEAR));
        wheel[1].setMinValue(1);
        wheel[1].setMaxValue(12);
        wheel[3].setMaxValue(23);
        wheel[4].setMaxValue(59);
        wheel[5].setMaxValue(59);
        wheel[0].setOnValueChangedListener((p, o, n) -> updateDays());
        wheel[1].setOnValueChangedListener((p, o, n) -> updateDays());
        setDate(Calendar.getInstance());
    }

    private static Calendar year(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, 1, 0, 0, 0);
        return c;
    }

    private void updateDays() {
        Calendar c = year(wheel[0].getValue(), wheel[1].getValue() - 1);
        wheel[2].setMinValue(1);
        wheel[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private Calendar clamp(Calendar c) {
        if (c.before(start)) return (Calendar) start.clone();
        if (c.after(end)) return (Calendar) end.clone();
        return c;
    }

    public void setDate(Calendar date) {
        Calendar c = clamp((Calendar) date.clone());
        wheel[0].setValue(c.get(Calendar.YEAR));
        wheel[1].setValue(c.get(Calendar.MONTH) + 1);
        updateDays();
        for (int i = 2; i < 6; i++) {
            wheel[i].setValue(c.get(FIELDS[i]));
        }
    }

    @Override
    protected void returnData(View v) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(wheel[0].getValue(), wheel[1].getValue() - 1, wheel[2].getValue(),
                wheel[3].getValue(), wheel[4].getValue(), wheel[5].getValue());
        // hidden columns keep their start-of-unit values
        for (int i = 1; i < 6; i++) {
            if (wheel[i].getVisibility() != View.VISIBLE) {
                c.set(FIELDS[i], i == 2 ? 1 : 0);
            }
        }
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(clamp(c).getTime(), v);
        }
    }
}
