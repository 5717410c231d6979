/*
 * Fills the two-column grid with one caption per question-type report, numbered from 1 by list
 * position through NumberToChineseUtil and followed by a full-width colon and the type name.
 */
package com.galdetia.dracarys_android.ui.analysis

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.utils.NumberToChineseUtil
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.QuestionTypeReport

class QuestTypeAdapter : BaseRvAdapter<QuestionTypeReport>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(getRootView(parent, R.layout.item_quest_type))
    }

    /**
     * Holds no reference to the adapter, since each caption depends only on the item and its
     * position.
     */
    class ItemViewHolder(view: View) : BaseRvViewHolder<QuestionTypeReport>(view) {
        var tv_type: TextView = view.findViewById(R.id.tv_type)
        override fun bindData(t: QuestionTypeReport, position: Int) {
            tv_type.text = "考点" + NumberToChineseUtil.intToChinese(position + 1) + "：" + t.question_type_name
        }
    }
}
