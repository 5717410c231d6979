/*
 * Shows one card per TeachMineCorrectBean in a RecyclerView, filling eleven labelled display rows
 * from the bean and wiring three text buttons to callbacks. The host sets the three callbacks
 * through the setters. Each ItemViewHolder looks up its views once when it is created. On every
 * bind it writes the bean's fields and re-attaches click handlers that pass that bean to whichever
 * callback is current at click time. Every row uses the single layout item_mine_correct, so
 * viewType is ignored.
 */
package com.galdetia.dracarys_android.ui.teach.correct.mine_correct

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.TeachMineCorrectBean
import com.galdetia.dracarys_android.widget.ItemDisplayView

class MineCorrectPaperAdapter : BaseRvAdapter<TeachMineCorrectBean>() {

    /**
     * Fired by the tv_correct_paper text; while null, taps on it do nothing.
     */
    private var correctListener:((bean:TeachMineCorrectBean)->Unit)?=null

    private var modifyCommentListener:((bean:TeachMineCorrectBean)->Unit)?=null

    private var queryListener:((bean:TeachMineCorrectBean)->Unit)?=null

    /**
     * The field is read when a tap happens, not when a row is bound, so setting or clearing a
     * callback later also affects rows already on screen.
     */
    fun setCorrectListener(l:((bean:TeachMineCorrectBean)->Unit)?){
        correctListener=l
    }

    fun setModifyCommentListener(l:((bean:TeachMineCorrectBean)->Unit)?){
        modifyCommentListener=l
    }

    fun setQueryListener(l:((bean:TeachMineCorrectBean)->Unit)?){
        queryListener=l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(getRootView(parent,R.layout.item_mine_correct))
    }

    inner class ItemViewHolder(view: View) : BaseRvViewHolder<TeachMineCorrectBean>(view) {

        /**
         * Views are resolved once per holder and reused each time the holder is recycled for
         * another position.
         */
        var item_name:ItemDisplayView=view.findViewById(R.id.item_name)

        var item_userid:ItemDisplayView=view.findViewById(R.id.item_userid)

        var item_school:ItemDisplayView=view.findViewById(R.id.item_school)

        var item_paper_id:ItemDisplayView=view.findViewById(R.id.item_paper_id)

        var item_subject:ItemDisplayView=view.findViewById(R.id.item_subject)

        var item_paper_model:ItemDisplayView=view.findViewById(R.id.item_paper_model)

        var item_submit_time:ItemDisplayView=view.findViewById(R.id.item_submit_time)

        var item_correct_time:ItemDisplayView=view.findViewById(R.id.item_correct_time)

        var item_paper_score:ItemDisplayView=view.findViewById(R.id.item_paper_score)

        var item_user_score:ItemDisplayView=view.findViewById(R.id.item_user_score)

        var item_paper_comment:ItemDisplayView=view.findViewById(R.id.item_paper_comment)

        var tv_correct_paper:TextView=view.findViewById(R.id.tv_correct_paper)

        var tv_total_comment:TextView=view.findViewById(R.id.tv_total_comment)

        var tv_query_paper:TextView=view.findViewById(R.id.tv_query_paper)

        override fun bindData(t: TeachMineCorrectBean, position: Int) {
            // Each nullable field falls back to an empty string, so setContent always receives a
            // non-null value.
            item_name.setContent(t.truename?:"")
            item_userid.setContent(t.user_id?:"")
            item_school.setContent(t.edu_school_name?:"")
            item_paper_id.setContent(t.user_paper_id?:"")
            item_subject.setContent(t.subject_name?:"")
            item_paper_model.setContent(t.template_name?:"")
            item_submit_time.setContent(t.paper_time?:"")
            item_correct_time.setContent(t.judge_end_time?:"")
            item_paper_score.setContent(t.paper_score?:"")
            item_user_score.setContent(t.user_score?:"")
            item_paper_comment.setContent(t.paper_comment?:"")
            // Handlers are replaced on every bind, so a recycled holder passes its current bean t,
            // never the bean of an earlier position.
            tv_correct_paper.setOnClickListener {
                correctListener?.invoke(t)
            }
            tv_total_comment.setOnClickListener {
                modifyCommentListener?.invoke(t)
            }
            tv_query_paper.setOnClickListener {
                queryListener?.invoke(t)
            }
        }
    }

}
