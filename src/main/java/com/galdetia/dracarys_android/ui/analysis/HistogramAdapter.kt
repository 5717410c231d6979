/*
 * Draws one vertical bar per question-type report in a horizontal list, labelled with its score
 * and a numbered axis caption. Bar height scales with the item's sore value, measured against the
 * list height read when holders are created.
 */
package com.galdetia.dracarys_android.ui.analysis

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.utils.NumberToChineseUtil
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.QuestionTypeReport

class HistogramAdapter : BaseRvAdapter<QuestionTypeReport>() {

    /**
     * Overwritten each time a holder is created, and read by every inner holder in bindData.
     */
    private var parentHeight: Int = 0
    private var txtHeight: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        parentHeight = parent.measuredHeight
        txtHeight = parent.context.resources.getDimensionPixelSize(R.dimen.dp_20)
        return ItemViewHolder(getRootView(parent, R.layout.item_histogram))
    }

    inner class ItemViewHolder(view: View) : BaseRvViewHolder<QuestionTypeReport>(view) {

        var tv_score: TextView = itemView.findViewById(R.id.tv_score)
        var view_column: FrameLayout = itemView.findViewById(R.id.view_column)
        var tv_axis: TextView = itemView.findViewById(R.id.tv_axis)
        override fun bindData(t: QuestionTypeReport, position: Int) {
            tv_score.text = t.user_score
            // The builder is shared by all holders, so it is emptied before each axis label is
            // built.
            sb.delete(0, sb.length)
            sb.apply {
                append("考点")
                append(NumberToChineseUtil.intToChinese(position + 1))
            }
            tv_axis.text = sb.toString()
            var layoutParams: ViewGroup.LayoutParams = view_column.layoutParams
            //  t:0~100  --->   rate: 0~1
            //高度动态调节
            val rate = t.sore.toFloat() / 100
            // Two caption heights are kept free for the score and axis texts; for example, a 400
            // px list, 40 px captions and sore 75 give (400 - 80) × 0.75 = 240 px.
            layoutParams.height = ((parentHeight - txtHeight * 2) * (rate)).toInt()
            view_column.layoutParams = layoutParams
        }

    }

    var sb:StringBuilder = java.lang.StringBuilder()

}
