// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: up to three
// wheels of options, either linked (each column depends on the one before) or independent.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel1, wheel2, wheel3;
    private List<T> items1;
    private List<List<T>> linked2;
    private List<List<List<T>>> linked3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheel1 = addWheel(options.cyclic1);
        wheel2 = addWheel(options.cyclic2);
        wheel3 = addWheel(options.cyclic3);
    }

    /** Linked: options2.get(i) is the second column for the first column's item i, and so on. */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        items1 = options1;
        linked2 = options2;
        linked3 = options3;
        setItems(wheel1, texts(options1), options.option1);
        wheel1.setOnValueChangedListener((p, o, n) -> updateLinked(0, 0));
        wheel2.setOnValueChangedListener((p, o, n) -> updateLinked(wheel2.getValue(), 0));
        updateLinked(options.option2, options.option3);
    }

    private void updateLinked(int selected2, int selected3) {
        int i1 = wheel1.getValue();
        List<T> column2 = linked2 != null && i1 < linked2.size() ? linked2.get(i1) : null;
        setItems(wheel2, texts(column2), selected2);
        int i2 = wheel2.getValue();
        List<List<T>> group3 = linked3 != null && i1 < linked3.size() ? linked3.get(i1) : null;
        List<T> column3 = group3 != null && i2 < group3.size() ? group3.get(i2) : null;
        setItems(wheel3, texts(column3), selected3);
    }

    /** Independent columns. */
    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        items1 = options1;
        linked2 = null;
        linked3 = null;
        setItems(wheel1, texts(options1), options.option1);
        setItems(wheel2, texts(options2), options.option2);
        setItems(wheel3, texts(options3), options.option3);
    }

    private String[] texts(List<T> items) {
        if (items == null) {
            return new String[0];
        }
        String[] out = new String[items.size()];
        for (int i = 0; i < out.length; i++) {
            // Each item shows as String.valueOf(item), while Android-PickerView shows
            // getPickerViewText() for items that implement its IPickerViewData.
            out[i] = String.valueOf(items.get(i));
        }
        return out;
    }

    @Override
    protected void returnData(View v) {
        if (options.optionsSelectListener != null && items1 != null && !items1.isEmpty()) {
            options.optionsSelectListener.onOptionsSelect(wheel1.getValue(),
                    wheel2.getVisibility() == View.VISIBLE ? wheel2.getValue() : 0,
                    wheel3.getVisibility() == View.VISIBLE ? wheel3.getValue() : 0, v);
        }
    }
}
