/*
 * Builds and shows wheel pickers from one stateless object: a linked option picker, an unlinked
 * option picker and a date-time picker. Each method sets the same look (confirm and cancel text,
 * colours, text sizes, tap-outside to cancel), loads its data and shows the picker at once.
 * Nothing is kept between calls. The caller's lambda gets the chosen indexes or Date only when the
 * picker's select listener fires, and a null lambda makes a selection do nothing.
 */
package com.galdetia.commonlib.widget.pickview

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.galdetia.commonlib.R
import java.util.Calendar
import java.util.Date

object PickViewManager {
    /**
     * 联动选择器，list 为空时不显示
     */
    fun <T> showView2(
        context: Context,
        title: String,
        list: List<T>,
        list2: List<List<T>>? = null,
        list3: List<List<List<T>>>? = null,
        clickListenner: ((options1: Int, options2: Int, options3: Int) -> Unit)?
    ) {
        // An empty first column returns before any builder is made, so no picker appears and the
        // listener is never called.
        if (list.isEmpty()) {
            return
        }
        // The anonymous listener turns the library's four-argument callback into the caller's
        // three-index lambda and drops the View.
        val pvOptions: OptionsPickerView<T> = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                clickListenner?.invoke(options1, option2, options3)
            }
        })
            .setSubmitText("确定") //确定按钮文字
            .setCancelText("取消") //取消按钮文字
            .setTitleText(title) //标题
            .setSubCalSize(18) //确定和取消文字大小
            .setTitleSize(20) //标题文字大小
            .setTitleColor(Color.BLACK) //标题文字颜色
            .setSubmitColor(Color.parseColor("#3C7CFC")) //确定按钮文字颜色
            .setCancelColor(Color.parseColor("#999999")) //取消按钮文字颜色
            .setTitleBgColor(Color.parseColor("#F5F6F7")) //标题背景颜色
            .setBgColor(Color.WHITE) //滚轮背景颜色
            .setContentTextSize(18)
            .isCenterLabel(false)
            .setCyclic(false, false, false)
            .setSelectOptions(0, 0, 0)
            .setOutSideCancelable(true)
            .build();
        // Nested lists link the columns: list2[i] is the second column for first-column index i,
        // and list3[i][j] is the third column for indexes i and j.
        pvOptions.setPicker(list, list2, list3);
        pvOptions.show();
    }

    /**
     * 非联动选择器，list 为空时不显示
     */
    fun <T> showView(
        context: Context,
        title: String?,
        list: List<T>?,
        list2: List<T>? = null,
        list3: List<T>? = null,
        selectOption1: Int? = 0,
        selectOption2: Int? = 0,
        selectOption3: Int? = 0,
        clickListenner: ((options1: Int, options2: Int, options3: Int) -> Unit)? = null,
        optionPickListener: ((options1: Int, options2: Int, options3: Int) -> Unit)? = clickListenner
    ) {
        // A null list and an empty list both return early with no picker shown.
        if (list.isNullOrEmpty()) {
            return
        }
        // Only optionPickListener is invoked here. It defaults to clickListenner, so a caller that
        // passes only clickListenner is still called back, while a caller that passes
        // optionPickListener explicitly makes clickListenner go unused.
        val pvOptions: OptionsPickerView<T> = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                optionPickListener?.invoke(options1, option2, options3)
            }
        })
            .setSubmitText("确定") //确定按钮文字
            .setCancelText("取消") //取消按钮文字
            .setTitleText(title) //标题
            .setSubCalSize(18) //确定和取消文字大小
            .setTitleSize(20) //标题文字大小
            .setTitleColor(Color.BLACK) //标题文字颜色
            .setSubmitColor(Color.parseColor("#3C7CFC")) //确定按钮文字颜色
            .setCancelColor(Color.parseColor("#999999")) //取消按钮文字颜色
            .setTitleBgColor(Color.parseColor("#F5F6F7")) //标题背景颜色
            .setBgColor(Color.WHITE) //滚轮背景颜色
            .setContentTextSize(18)
            .setSelectOptions(selectOption1!!, selectOption2!!, selectOption3!!)
            .setOutSideCancelable(true)
            .build();
        // setNPicker takes three separate flat lists, so each column scrolls on its own and the
        // callback indexes point straight into list, list2 and list3.
        pvOptions.setNPicker(list, list2, list3);
        pvOptions.show();
    }

    /**
     * booleanArray chooses which of the six columns to show, in the same order as the labels year,
     * month, day, hour, minute, second; the default shows all six. The listener gets the Date
     * picked within startDate to endDate.
     */
    fun showTimeView(
        context: Context, startDate: Calendar,
        endDate: Calendar, selectedDate: Calendar? = null,
        booleanArray: BooleanArray? = booleanArrayOf(true, true, true, true, true, true),
        listener: ((date: Date) -> Unit)?
    ) {
        //时间选择器 startDate:开始显示的时间，endDate:显示到的时间
        val pvTime: TimePickerView =
            TimePickerBuilder(context, OnTimeSelectListener { date, v ->
                listener?.invoke(date)
            })
                .setType(booleanArray)
                .setCancelText("取消")
                .setSubmitText("确定")
                .setCancelColor(ContextCompat.getColor(context, R.color.color_999999))
                .setSubmitColor(ContextCompat.getColor(context, R.color.color_3c7cfc))
                .setTitleSize(20)
                .setOutSideCancelable(true)
                .isCyclic(true)
                .setTitleColor(Color.BLACK) //标题文字颜色
                .setTitleBgColor(Color.parseColor("#F5F6F7")) //标题背景颜色
                .setBgColor(Color.WHITE) //滚轮背景颜色
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .build()
        // setDate is called only with a non-null date and only after build, so leaving out
        // selectedDate keeps the built picker's own starting date.
        if (selectedDate != null) {
            pvTime.setDate(selectedDate)
        }
        pvTime.show()
    }
}
