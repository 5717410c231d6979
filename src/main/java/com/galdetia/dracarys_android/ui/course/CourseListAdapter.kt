/*
 * Turns each CourseBean into a course row. onCreateViewHolder inflates item_course and keeps the
 * parent's context. ItemViewHolder.bindData fills in the title, subject, date range and price,
 * plus a purchase and expiry line with the day count coloured. The context field is set only in
 * onCreateViewHolder, so bindData relies on RecyclerView creating a holder before it binds one.
 */
package com.galdetia.dracarys_android.ui.course

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.utils.DateUtils
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.CourseBean

class CourseListAdapter : BaseRvAdapter<CourseBean>() {

    /**
     * Reassigned on each onCreateViewHolder call; bindData needs it to resolve the highlight
     * colour.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        context = parent.context
        val view = getRootView(parent, R.layout.item_course)
        return ItemViewHolder(view)
    }

    inner class ItemViewHolder(view: View) : BaseRvViewHolder<CourseBean>(view) {

        var tv_title = view.findViewById<TextView>(R.id.tv_title)
        var tv_subject = view.findViewById<TextView>(R.id.tv_subject)
        var tv_create_time: TextView = view.findViewById(R.id.tv_create_time)
        var tv_price: TextView = view.findViewById(R.id.tv_price)
        /**
         * Nullable, so a row layout without this view simply skips the purchase and expiry line.
         */
        var tv_surplus_time: TextView? = view.findViewById(R.id.tv_surplus_time)

        override fun bindData(bean: CourseBean, position: Int) {
            this.tv_title.text = bean.title ?: ""
            // Both dates go from yyyy-MM-dd to yyyy.MM.dd, so dashes become dots; a missing date
            // is passed as an empty string.
            val formatOpenTime = DateUtils.exchengeTimeFormat(bean.open_time ?: "","yyyy-MM-dd","yyyy.MM.dd")
            val formatCloseTime = DateUtils.exchengeTimeFormat(bean.close_time ?: "","yyyy-MM-dd","yyyy.MM.dd")
            tv_create_time.text = "$formatOpenTime - $formatCloseTime"
            this.tv_subject.text = bean.subject?.subject_name ?: ""
            // Visibility follows whether a subject name was found.
            tv_subject.setViewVisibilityV_G(tv_subject.text.isNotEmpty())
            // The discount price wins over the origin price; with neither, only the ¥ sign is
            // shown.
            tv_price.text = "¥${bean.discount_price ?: bean.origin_price ?: ""}"

            // A missing expiry count is shown as 0 days.
            val surplus_time = bean.exp_day ?: 0
            val all_time = bean.allow_buy //不知道是什么

            val content = "${all_time}人购买，距离到期剩${surplus_time}天"
            val colorSpan = ForegroundColorSpan(
                ContextCompat.getColor(
                    context,
                    R.color.color_ff3d3d
                )
            )
            val builder = SpannableStringBuilder(content)
            // the day count is the last number in the text
            builder.setSpan(
                colorSpan,
                content.lastIndexOf(surplus_time.toString()),
                content.lastIndexOf(surplus_time.toString()) + surplus_time.toString().length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tv_surplus_time?.text = builder
        }
    }
}
