// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: what the
// builders set and the picker views read.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;
    public String textSubmit = "确定";
    public String textCancel = "取消";
    public String textTitle = "";
    public int textSizeSubCal = 17;
    public int textSizeTitle = 18;
    /**
     * No view here reads textSizeContent or isCenterLabel, unlike Android-PickerView, where they
     * set the wheel text size and the label placement.
     */
    public int textSizeContent = 18;
    public int textColorTitle = Color.BLACK;
    public int textColorSubmit = Color.parseColor("#057dff");
    public int textColorCancel = Color.parseColor("#057dff");
    public int bgColorTitle = Color.parseColor("#f5f5f5");
    public int bgColorWheel = Color.WHITE;
    public boolean isCenterLabel = true;
    public boolean cyclic1, cyclic2, cyclic3;
    public int option1, option2, option3;
    public boolean cancelable = true;
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar startDate, endDate;
    public String[] labels = {"年", "月", "日", "时", "分", "秒"};
    public boolean cyclic;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
