// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: builds a
// TimePickerView with the settings the app calls.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    private final PickerOptions o;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        o = new PickerOptions(context);
        o.timeSelectListener = listener;
    }

    /** Which of year, month, day, hour, minute and second are shown. */
    public TimePickerBuilder setType(boolean[] type) { if (type != null) o.type = type; return this; }
    public TimePickerBuilder setCancelText(String text) { o.textCancel = text; return this; }
    public TimePickerBuilder setSubmitText(String text) { o.textSubmit = text; return this; }
    public TimePickerBuilder setCancelColor(int color) { o.textColorCancel = color; return this; }
    public TimePickerBuilder setSubmitColor(int color) { o.textColorSubmit = color; return this; }
    public TimePickerBuilder setTitleSize(int size) { o.textSizeTitle = size; return this; }
    public TimePickerBuilder setOutSideCancelable(boolean cancelable) { o.cancelable = cancelable; return this; }
    public TimePickerBuilder isCyclic(boolean cyclic) { o.cyclic = cyclic; return this; }
    public TimePickerBuilder setTitleColor(int color) { o.textColorTitle = color; return this; }
    public TimePickerBuilder setTitleBgColor(int color) { o.bgColorTitle = color; return this; }
    public TimePickerBuilder setBgColor(int color) { o.bgColorWheel = color; return this; }
    /**
     * The value is stored but never read by TimePickerView here, so labels follow every row, while
     * Android-PickerView's isCenterLabel(true) puts the label beside the selected row only.
     */
    public TimePickerBuilder isCenterLabel(boolean center) { o.isCenterLabel = center; return this; }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        o.startDate = startDate;
        o.endDate = endDate;
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        o.labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(o);
    }
}
