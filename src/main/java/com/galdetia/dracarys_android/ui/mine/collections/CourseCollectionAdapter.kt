/*
 * Binds collected-course beans into item_collection_course rows: title, a reformatted
 * open-to-close date range, an optional subject tag, a price, and a line showing buyers and days
 * to expiry with the day count colored. The parent's context is stored in onCreateViewHolder and
 * reused by the inner holder for the highlight color.
 */
package com.galdetia.dracarys_android.ui.mine.collections

import android.content.Context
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

class CourseCollectionAdapter : BaseRvAdapter<CourseBean>() {

    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return ItemViewHolder(getRootView(parent, R.layout.item_collection_course))
    }

    inner class ItemViewHolder(view: View) : BaseRvViewHolder<CourseBean>(view) {

        var tv_title = view.findViewById<TextView>(R.id.tv_title)
        var tv_subject = view.findViewById<TextView>(R.id.tv_subject)
        var tv_create_time = view.findViewById<TextView>(R.id.tv_create_time)
        var tv_price = view.findViewById<TextView>(R.id.tv_price)
        var tv_surplus_time = view.findViewById<TextView>(R.id.tv_surplus_time)
        override fun bindData(bean: CourseBean, position: Int) {
            tv_title.text = bean.title ?: ""

            // Both ends are converted from hyphen-separated to dot-separated year-month-day and
            // joined by " - "; a missing date is passed as an empty string.
            tv_create_time.text =
                DateUtils.exchengeTimeFormat(bean.open_time ?: "","yyyy-MM-dd","yyyy.MM.dd") +
                        " - " + DateUtils.exchengeTimeFormat(
                    bean.close_time ?: "","yyyy-MM-dd","yyyy.MM.dd"
                )

            val subjectName = bean.subject?.subject_name ?: ""
            tv_subject.text = subjectName
            tv_subject.setViewVisibilityV_G(subjectName.isNotEmpty())
            // The discount price wins over the original price; with neither set the text is just
            // "¥".
            tv_price.text = "¥${bean.discount_price ?: bean.origin_price ?: ""}"

            val text = "${bean.allow_buy}人购买，" + "距离到期剩" +  (bean.exp_day?:0) + "天"
            val span = ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ff3d3d))
            // lastIndexOf matters when allow_buy shares the digits: allow_buy 30 and exp_day 30
            // give "30人购买，距离到期剩30天", and the later 30, at index 11, is colored over the span 11 to
            // 13.
            val builder = SpannableStringBuilder(text)
            // Highlight the remaining days, which sit right before the trailing unit
            builder.setSpan(span,
                text.lastIndexOf("${bean.exp_day?:0}"),
                text.lastIndexOf("${bean.exp_day?:0}") + "${bean.exp_day?:0}".length,
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv_surplus_time?.text = builder
        }

    }
}
