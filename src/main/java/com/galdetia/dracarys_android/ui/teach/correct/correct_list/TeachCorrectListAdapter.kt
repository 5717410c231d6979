/*
 * Binds each correction-list bean to a row with its paper id, test name and question count, and
 * forwards taps on the row's correct button to one listener set from outside.
 */
package com.galdetia.dracarys_android.ui.teach.correct.correct_list

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.TeachCorrectListBean

class TeachCorrectListAdapter: BaseRvAdapter<TeachCorrectListBean>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(getRootView(parent, R.layout.item_teach_correct_list))
    }

    inner class ItemViewHolder(view: View): BaseRvViewHolder<TeachCorrectListBean>(view){
        var tv_exam_id: TextView = view.findViewById(R.id.tv_exam_id)
        var tv_exam_name: TextView = view.findViewById(R.id.tv_exam_name)
        var tv_uncorrect_num: TextView = view.findViewById(R.id.tv_uncorrect_num)
        var tv_correct: TextView = view.findViewById(R.id.tv_correct)

        override fun bindData(t: TeachCorrectListBean, position: Int) {
            // Null fields fall back to an empty string.
            tv_exam_id.text = t.test_paper_id ?: ""
            tv_exam_name.text = t.test_name ?: ""
            tv_uncorrect_num.text = t.question_num ?: ""

            // The click passes the bean bound to this row; with no listener set, the tap does
            // nothing.
            tv_correct.setOnClickListener {
                listenre?.invoke(t)
            }
        }
    }

    /**
     * Holds the single callback; a later setListener call replaces the earlier one.
     */
    private var listenre: ((TeachCorrectListBean) -> Unit?)? = null
    fun setListener(l: (TeachCorrectListBean)-> Unit?){
        listenre = l
    }
}
