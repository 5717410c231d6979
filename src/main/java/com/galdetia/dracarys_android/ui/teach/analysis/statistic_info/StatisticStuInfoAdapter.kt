/*
 * Shows each student statistics record as a card in a RecyclerView, each card sized to the screen
 * width minus 60 dp. onCreateViewHolder inflates and narrows the card, and ItemViewHolder.bindData
 * copies the record's fields into labelled rows. It also writes a position counter and wires two
 * text buttons to callbacks. The callbacks and totalCount live on the adapter and are read by
 * every holder when it binds or is clicked, so totalCount must be set before binding or cards show
 * "n/0".
 */
package com.galdetia.dracarys_android.ui.teach.analysis.statistic_info

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.utils.DensityUtil
import com.galdetia.commonlib.utils.ScreenUtil
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.StatisticStuInfoBean
import com.galdetia.dracarys_android.widget.ItemDisplayView

class StatisticStuInfoAdapter : BaseRvAdapter<StatisticStuInfoBean>() {
    /**
     * Stays null until set from outside; with no listener, a tap on the subject-detail text does
     * nothing.
     */
    private var subjectDetailListener: ((StatisticStuInfoBean) -> Unit)? = null
    private var paperListListener: ((StatisticStuInfoBean) -> Unit)? = null
    /**
     * Shown on every card after its position, as "2/5".
     */
    var totalCount: Int = 0
    /**
     * Every card uses the same layout whatever viewType is, so the adapter has one row type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(getRootView(parent, R.layout.item_statistic_stuinfo).apply {
            layoutParams = layoutParams.apply {
                // The card is narrower than the screen by DensityUtil.dp2px(60.0F) pixels. For
                // example, a 1080-pixel screen with a 180-pixel result gives a 900-pixel card.
                width = ScreenUtil.getScreenWidth(parent.context) - DensityUtil.dp2px(60.0F)
            }
        })
    }

    /**
     * Passing null clears the callback. Holders read the property at click time, so a change also
     * reaches cards that are already bound.
     */
    fun setSubjectDetailListener(l: ((StatisticStuInfoBean) -> Unit)?) {
        subjectDetailListener = l
    }

    fun setPaperListListener(l: ((StatisticStuInfoBean) -> Unit)?) {
        paperListListener = l
    }

    /**
     * Inner so that bindData can read the adapter's totalCount and both callbacks.
     */
    inner class ItemViewHolder(view: View) : BaseRvViewHolder<StatisticStuInfoBean>(view) {
        var item_school = view.findViewById<ItemDisplayView>(R.id.item_school)
        var item_stu_name = view.findViewById<ItemDisplayView>(R.id.item_stu_name)
        var item_jie = view.findViewById<ItemDisplayView>(R.id.item_jie)
        var item_grade = view.findViewById<ItemDisplayView>(R.id.item_grade)
        var item_mobile = view.findViewById<ItemDisplayView>(R.id.item_mobile)
        var item_correct_type = view.findViewById<ItemDisplayView>(R.id.item_correct_type)
        var item_fullroll_num = view.findViewById<ItemDisplayView>(R.id.item_fullroll_num)
        var item_knowledge_num = view.findViewById<ItemDisplayView>(R.id.item_knowledge_num)
        var item_chapter_num = view.findViewById<ItemDisplayView>(R.id.item_chapter_num)
        var item_submit_num = view.findViewById<ItemDisplayView>(R.id.item_submit_num)
        var item_model_num = view.findViewById<ItemDisplayView>(R.id.item_model_num)
        var item_teach_num = view.findViewById<ItemDisplayView>(R.id.item_teach_num)
        var item_correct_num = view.findViewById<ItemDisplayView>(R.id.item_correct_num)
        var item_choice_num = view.findViewById<ItemDisplayView>(R.id.item_choice_num)
        var item_correct_img_num =
            view.findViewById<ItemDisplayView>(R.id.item_correct_img_num)
        var item_weak_num = view.findViewById<ItemDisplayView>(R.id.item_weak_num)
        var item_note_num = view.findViewById<ItemDisplayView>(R.id.item_note_num)
        var item_total_score = view.findViewById<ItemDisplayView>(R.id.item_total_score)
        var item_avg_score = view.findViewById<ItemDisplayView>(R.id.item_avg_score)
        var item_score_rate = view.findViewById<ItemDisplayView>(R.id.item_score_rate)
        var tv_subject_detail = view.findViewById<TextView>(R.id.tv_subject_detail)
        var tv_paper_list = view.findViewById<TextView>(R.id.tv_paper_list)
        var tv_total_records = view.findViewById<TextView>(R.id.tv_total_records)
        /**
         * Every nullable field falls back to an empty string, so a recycled holder overwrites each
         * row rather than keeping the previous student's text.
         */
        override fun bindData(t: StatisticStuInfoBean, position: Int) {
            item_school.setContent(t.school_name ?: "")
            item_stu_name.setContent(t.nickname ?: "")
            item_jie.setContent(t.graduate_year ?: "")
            item_grade.setContent(t.grade_name ?: "")
            item_mobile.setContent(t.verifiedMobile ?: "")
            item_correct_type.setContent(t.correct_str ?: "")
            item_fullroll_num.setContent(t.zhengjuan_count ?: "")
            item_knowledge_num.setContent(t.knowledge_count ?: "")
            item_chapter_num.setContent(t.chapter_count ?: "")
            item_submit_num.setContent(t.count_all ?: "")
            item_model_num.setContent(t.count_template ?: "")
            item_teach_num.setContent(t.count_edu ?: "")
            item_correct_num.setContent(t.count_checked ?: "")
            item_choice_num.setContent(t.count_free ?: "")
            item_correct_img_num.setContent(t.count_submitted_with_image ?: "")
            item_weak_num.setContent(t.count_checkpoint ?: "")
            item_note_num.setContent(t.count_lecture ?: "")
            item_total_score.setContent(t.totalPaperScore ?: "")
            item_avg_score.setContent(t.ave_rate ?: "")
            item_score_rate.setContent(t.userScoreRate ?: "")

            // position is zero-based, so the first of five cards reads "1/5". The total comes from
            // totalCount, not from the adapter's item count.
            tv_total_records.text = "${position + 1}/$totalCount"

            // Listeners are set again on each bind, so the lambda captures the record now bound to
            // this holder and a tap reports that student, not one shown earlier.
            tv_subject_detail.setOnClickListener {
                subjectDetailListener?.invoke(t)
            }
            tv_paper_list.setOnClickListener {
                paperListListener?.invoke(t)
            }
        }

    }
}
