/*
 * Shows one row per student for a check point in the item_weak_detail layout, filled from
 * WeakDetailBean items: id, real name, question count and score rate. The host sets a single
 * nullable callback, which receives the row's bean when that row's operation text is tapped.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.weak.detail

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.WeakDetailBean

/**
 * 描    述：薄弱知识点 考点详细adapter
 * <p>
 * ================================================
 */
class WeakDetailDataAdapter : BaseRvAdapter<WeakDetailBean>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = getRootView(parent, R.layout.item_weak_detail)
        return ItemViewHolder(view)
    }


    /**
     * setListener accepts null here, unlike in WeakDataAdapter, and passing null clears the
     * callback so taps do nothing. The callback is read at click time, so it applies to rows that
     * are already bound.
     */
    private var listener: ((checkPointDataBean: WeakDetailBean) -> Unit)? = null

    fun setListener(l: ((checkPointDataBean: WeakDetailBean) -> Unit)?) {
        listener = l
    }

    inner class ItemViewHolder(view: View) : BaseRvViewHolder<WeakDetailBean>(view) {

        var tv_stu_id: TextView = view.findViewById(R.id.tv_stu_id)
        var tv_stu_name: TextView = view.findViewById(R.id.tv_stu_name)
        var tv_quest_count: TextView = view.findViewById(R.id.tv_quest_count)
        var tv_score_rate: TextView = view.findViewById(R.id.tv_score_rate)
        var tv_opration: TextView = view.findViewById(R.id.tv_opration)

        /**
         * Null fields show as empty text, count is converted with toString, and score is shown as
         * given.
         */
        override fun bindData(t: WeakDetailBean, position: Int) {
            tv_stu_id.text = t.id ?: ""
            tv_stu_name.text = t.truename ?: ""
            tv_quest_count.text = t.count?.toString() ?: ""
            tv_score_rate.text = t.score ?: ""

            // Rebinding replaces this handler, so a recycled row always reports the bean it
            // currently shows.
            tv_opration.setOnClickListener {
                listener?.invoke(t)
            }
        }


    }

}
