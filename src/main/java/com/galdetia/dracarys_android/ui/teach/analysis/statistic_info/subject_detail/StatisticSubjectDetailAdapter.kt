/*
 * Binds each StatisticSubjectDetailBean to one row inflated from item_statistic_subject_detail,
 * filling ten display rows from its counts and scores. onCreateViewHolder inflates the row through
 * the base adapter's getRootView and wraps it in ItemViewHolder. bindData then copies the bean's
 * fields into views that the holder looked up once when it was built.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.subject_detail

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.StatisticSubjectDetailBean
import com.galdetia.dracarys_android.widget.ItemDisplayView

class StatisticSubjectDetailAdapter :BaseRvAdapter<StatisticSubjectDetailBean>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(getRootView(parent, R.layout.item_statistic_subject_detail))
    }

    /**
     * This is a nested class, not an inner one, so holders keep no reference to the adapter; the
     * ten views are found once at construction and reused on every rebind.
     */
    class ItemViewHolder(view: View) : BaseRvViewHolder<StatisticSubjectDetailBean>(view){
        override fun bindData(t: StatisticSubjectDetailBean, position: Int) {
            // Any null field shows as empty text rather than a placeholder, so an entry with no
            // score data shows blank score rows.
            item_submit_count.setContent(t?.count_all ?: "")
            item_model_num.setContent(t?.count_template ?: "")
            item_teach_num.setContent(t?.count_edu ?: "")
            item_correct_num.setContent(t?.count_checked ?: "")
            item_choice_num.setContent(t?.count_free ?: "")
            item_note_num.setContent(t?.count_lecture ?: "")
            item_correct_img_num.setContent(t?.count_submitted_with_image ?: "")
            item_weak_num.setContent(t?.count_checkpoint ?: "")
            item_total_score.setContent(t?.totalPaperScore ?: "")
            item_score_rate.setContent(t?.userScoreRate ?: "")
        }

        /**
         * These initializers run during construction, before bindData can be called on the holder,
         * even though they are declared below it.
         */
        var item_submit_count = view.findViewById<ItemDisplayView>(R.id.item_submit_count)
        var item_model_num = view.findViewById<ItemDisplayView>(R.id.item_model_num)
        var item_teach_num = view.findViewById<ItemDisplayView>(R.id.item_teach_num)
        var item_correct_num = view.findViewById<ItemDisplayView>(R.id.item_correct_num)
        var item_choice_num = view.findViewById<ItemDisplayView>(R.id.item_choice_num)

        var item_note_num = view.findViewById<ItemDisplayView>(R.id.item_note_num)
        var item_correct_img_num = view.findViewById<ItemDisplayView>(R.id.item_correct_img_num)
        var item_weak_num = view.findViewById<ItemDisplayView>(R.id.item_weak_num)
        var item_total_score = view.findViewById<ItemDisplayView>(R.id.item_total_score)
        var item_score_rate = view.findViewById<ItemDisplayView>(R.id.item_score_rate)
    }
}
