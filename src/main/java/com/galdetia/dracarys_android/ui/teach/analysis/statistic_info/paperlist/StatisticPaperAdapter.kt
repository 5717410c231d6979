/*
 * Shows a list of statistic paper rows in a RecyclerView, with one view holder type built from a
 * single item layout. onCreateViewHolder stores the parent's context, and bindData later uses it
 * to pick score colours, so a holder must be created before any row is bound. bindData writes each
 * bean field into its TextView, turning the score and the judge_status code into display labels.
 * Taps on the detail view pass the bound bean to the callback given through setListener.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.paperlist

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.StatisticPaperListBean

class StatisticPaperAdapter : BaseRvAdapter<StatisticPaperListBean>() {
    /**
     * Set again on every onCreateViewHolder call. bindData reads it for colours, so binding before
     * any holder exists would throw UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return ItemViewHolder(getRootView(parent, R.layout.item_statistic_paper))
    }

    /**
     * Null means detail taps do nothing. It is read only when a tap happens, so a listener set
     * after binding still works.
     */
    private var listener: ((StatisticPaperListBean) -> Unit)? = null

    fun setListener(l: ((StatisticPaperListBean) -> Unit)?) {
        listener = l
    }

    inner class ItemViewHolder(view: View) :
        BaseRvViewHolder<StatisticPaperListBean>(view) {
        var tv_paper_id: TextView = view.findViewById(R.id.tv_paper_id)
        var tv_paper_score: TextView = view.findViewById(R.id.tv_paper_score)
        var tv_user_score: TextView = view.findViewById(R.id.tv_user_score)
        var tv_paper_type: TextView = view.findViewById(R.id.tv_paper_type)
        var tv_paper_status: TextView = view.findViewById(R.id.tv_paper_status)
        var tv_time: TextView = view.findViewById(R.id.tv_time)
        var tv_paper_detail: TextView = view.findViewById(R.id.tv_paper_detail)
        override fun bindData(t: StatisticPaperListBean, position: Int) {
            tv_paper_id.text = t.user_paper_id ?: ""
            tv_paper_score.text = t.paper_score ?: ""
            // A score of -1 means the paper has not been graded yet
            tv_user_score.text = if (t.user_score != null) {
                // Only these three exact strings count as ungraded. For example, "-1.000" or
                // "-1.5" falls through and is shown in red as raw text.
                if (t.user_score == "-1" || t.user_score == "-1.0" || t.user_score == "-1.00") {
                    // The colour is set in every branch because views are recycled. Without this,
                    // a reused row could keep grey text from an earlier ungraded item.
                    tv_user_score.setTextColor(
                        ContextCompat.getColor(context, R.color.color_999999)
                    )
                    "未批改"
                } else {
                    tv_user_score.setTextColor(
                        ContextCompat.getColor(context, R.color.color_ff3d3d)
                    )
                    t.user_score ?: ""
                }

            } else {
                tv_user_score.setTextColor(
                    ContextCompat.getColor(context, R.color.color_ff3d3d)
                )
                // A null score shows empty text but still sets the colour, for the same recycling
                // reason.
                t.user_score ?: ""
            }
            tv_paper_type.text = t.template_name ?: ""
            // Status codes are matched as exact strings. Any code not listed, such as "3", shows
            // as empty text, the same as null.
            tv_paper_status.text = when (t.judge_status) {
                "0" -> {
                    "未提交"
                }
                "1" -> {
                    "解答题未批改"
                }
                "2" -> {
                    "解答题未批改完成"
                }
                "4" -> {
                    "已全部批改"
                }
                "8" -> {
                    "已全部自评"
                }
                "16" -> {
                    "批改中"
                }
                "101", "107" -> {
                    "未批改"
                }
                "102", "103" -> {
                    "部分批改"
                }
                "104", "105", "106" -> {
                    "批改完成"
                }
                null -> {
                    ""
                }
                else -> {
                    ""
                }
            }
            tv_time.text = t.paper_time ?: ""
            // The click listener is replaced on each bind, so a tap always reports the item
            // currently bound to the row, not one from before recycling.
            tv_paper_detail.setOnClickListener {
                listener?.invoke(t)
            }
        }

    }
}
