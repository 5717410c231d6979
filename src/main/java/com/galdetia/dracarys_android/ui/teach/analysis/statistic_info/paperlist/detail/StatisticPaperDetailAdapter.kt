/*
 * Binds each TeachCorrectPaperDetailBean to one row showing question number, full score, the
 * user's answer, the comment and the user's score. Null fields are shown as empty text. Clicking
 * the row's query view passes its bean to the listener that the activity sets through setListener.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.paperlist.detail

import android.text.Html
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.TeachCorrectPaperDetailBean
import kotlinx.android.synthetic.main.item_statistic_paper_detail.view.*

class StatisticPaperDetailAdapter : BaseRvAdapter<TeachCorrectPaperDetailBean>() {
    // While null, clicks on the query view are ignored.
    private var listener : ((TeachCorrectPaperDetailBean) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var rootView = getRootView(parent, R.layout.item_statistic_paper_detail)
        return ItemViewHolder(rootView)
    }

    fun setListener(l: ((TeachCorrectPaperDetailBean) -> Unit)?) {
        listener = l
    }

    inner class ItemViewHolder(view: View) : BaseRvViewHolder<TeachCorrectPaperDetailBean>(view) {
        override fun bindData(t: TeachCorrectPaperDetailBean, position: Int) {
            tv_quest_no.text = t.question_id?:""
            tv_paper_score.text = t.question_score?:""

            // The answer is parsed as HTML so its markup is rendered instead of shown raw.
            tv_user_answer.text = Html.fromHtml(t.user_answer?:"")
            tv_comment.text = t.comment_to_user?:""
            tv_user_score.text = t.user_score?:""

            // The listener is read at click time, so one set after rows were bound still takes
            // effect.
            tv_query_quest_answer.setOnClickListener {
                listener?.invoke(t)
            }
        }

        /**
         * The views are looked up once per holder and reused each time bindData rebinds it to
         * another item.
         */
        var tv_quest_no = view.tv_quest_no
        var tv_paper_score = view.tv_paper_score
        var tv_user_answer = view.tv_user_answer
        var tv_comment = view.tv_comment
        var tv_user_score = view.tv_user_score
        var tv_query_quest_answer = view.tv_query_quest_answer
    }
}
