/*
 * Binds each PaperResultBean to one item_mine_paper row on top of BaseRvAdapter.
 * onCreateViewHolder inflates the row and keeps the parent's Context, which ItemViewHolder reads
 * to resolve colors. bindData fills the texts, picks the status badge's background, color and
 * label from judge_status, then toggles the score and comment views on whether judge_status is
 * nonzero.
 */
package com.galdetia.dracarys_android.ui.test.mine_paper

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.PaperResultBean

class MinePaperAdapter : BaseRvAdapter<PaperResultBean>() {
    /**
     * Set in onCreateViewHolder; bindData runs only on a holder that already exists, so it is
     * assigned before any read.
     */
    private lateinit var context: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return ItemViewHolder(getRootView(parent, R.layout.item_mine_paper))
    }

    inner class ItemViewHolder(itemView: View) : BaseRvViewHolder<PaperResultBean>(itemView) {
        var tv_title: TextView = itemView.findViewById(R.id.tv_title)
        var tv_score: TextView = itemView.findViewById(R.id.tv_score)
        var tv_score_label: TextView = itemView.findViewById(R.id.tv_score_label)
        var tv_evaluate: TextView = itemView.findViewById(R.id.tv_evaluate)
        var tv_time: TextView = itemView.findViewById(R.id.tv_time)
        var tv_state: TextView = itemView.findViewById(R.id.tv_state)

        override fun bindData(bean: PaperResultBean, position: Int) {
            tv_title.text = bean.paper_name ?: ""
            tv_score.text = bean.user_score ?: ""
            // A null or empty comment still shows the prefix, followed by "无".
            tv_evaluate.text = if (bean.paper_comment.isNullOrEmpty()) "试卷总评：无" else {
                "试卷总评：" + bean.paper_comment
            }
            tv_time.text = bean.paper_time ?: ""
            // Statuses 0 and 1 share the red badge and differ only in label; a value outside 0–3
            // matches no branch, so a recycled row keeps whatever badge it showed before.
            when (bean.judge_status) {
                0, 1 -> {
                    tv_state.setBackgroundResource(R.drawable.bg_arc_ffe9eb)
                    tv_state.setTextColor(ContextCompat.getColor(context, R.color.color_ff3d3d))
                    tv_state.text = if (bean.judge_status == 0) "继续做卷" else "未批改"
                }
                2 -> {
                    tv_state.setBackgroundResource(R.drawable.bg_arc_f1f6fe)
                    tv_state.setTextColor(ContextCompat.getColor(context, R.color.color_3c7cfc))
                    tv_state.text = "正在批改"
                }
                3 -> {
                    tv_state.setBackgroundResource(R.drawable.bg_arc_e9ffed)
                    tv_state.setTextColor(ContextCompat.getColor(context, R.color.color_00c458))
                    tv_state.text = "批改完成"
                }
            }
            // Status 0 passes false to the helper for the score, score label and comment; every
            // other value, unknown ones included, passes true.
            setViewVisibilityV_G(tv_score, bean.judge_status != 0)
            setViewVisibilityV_G(tv_score_label, bean.judge_status != 0)
            setViewVisibilityV_G(tv_evaluate, bean.judge_status != 0)
        }
    }
}
