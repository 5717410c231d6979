// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: builds an
// OptionsPickerView with the settings the app calls.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final PickerOptions o;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        o = new PickerOptions(context);
        o.optionsSelectListener = listener;
    }

    public OptionsPickerBuilder setSubmitText(String text) { o.textSubmit = text; return this; }
    public OptionsPickerBuilder setCancelText(String text) { o.textCancel = text; return this; }
    public OptionsPickerBuilder setTitleText(String text) { o.textTitle = text; return this; }
    public OptionsPickerBuilder setSubCalSize(int size) { o.textSizeSubCal = size; return this; }
    public OptionsPickerBuilder setTitleSize(int size) { o.textSizeTitle = size; return this; }
    public OptionsPickerBuilder setTitleColor(int color) { o.textColorTitle = color; return this; }
    public OptionsPickerBuilder setSubmitColor(int color) { o.textColorSubmit = color; return this; }
    public OptionsPickerBuilder setCancelColor(int color) { o.textColorCancel = color; return this; }
    public OptionsPickerBuilder setTitleBgColor(int color) { o.bgColorTitle = color; return this; }
    public OptionsPickerBuilder setBgColor(int color) { o.bgColorWheel = color; return this; }
    /**
     * setContentTextSize and isCenterLabel only store their values, which no view here reads,
     * unlike Android-PickerView, where they set the wheel text size and whether the label shows
     * beside the selected row only.
     */
    public OptionsPickerBuilder setContentTextSize(int size) { o.textSizeContent = size; return this; }
    public OptionsPickerBuilder isCenterLabel(boolean center) { o.isCenterLabel = center; return this; }
    public OptionsPickerBuilder setOutSideCancelable(boolean cancelable) { o.cancelable = cancelable; return this; }

    public OptionsPickerBuilder setCyclic(boolean c1, boolean c2, boolean c3) {
        o.cyclic1 = c1;
        o.cyclic2 = c2;
        o.cyclic3 = c3;
        return this;
    }

    public OptionsPickerBuilder setSelectOptions(int option1, int option2, int option3) {
        o.option1 = option1;
        o.option2 = option2;
        o.option3 = option3;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(o);
    }
}
