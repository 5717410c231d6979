/*
 * Shows one row per weak knowledge point in the item_weak_data layout, built from the
 * CheckPointDataBean items held by BaseRvAdapter. The host registers one callback through
 * setListener, and each row's operation icon passes that row's own bean to the callback when
 * tapped.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.weak

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.CheckPointDataBean

/**
 * 描    述：薄弱知识点adapter
 * <p>
 * ================================================
 */
class WeakDataAdapter : BaseRvAdapter<CheckPointDataBean>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = getRootView(parent, R.layout.item_weak_data)
        return ItemViewHolder(view)
    }


    /**
     * The callback is read when a row is clicked, not when it is bound, so a callback set after
     * rows were bound still receives their clicks. While it is null, taps do nothing.
     */
    private var listener: ((checkPointDataBean: CheckPointDataBean) -> Unit)? = null

    fun setListener(l: (checkPointDataBean: CheckPointDataBean) -> Unit) {
        listener = l
    }


    inner class ItemViewHolder(view: View) : BaseRvViewHolder<CheckPointDataBean>(view) {

        var tv_point_id: TextView = view.findViewById(R.id.tv_point_id)
        var tv_point_name: TextView = view.findViewById(R.id.tv_point_name)
        var tv_do_quest_total: TextView = view.findViewById(R.id.tv_do_quest_total)
        var tv_score_rate: TextView = view.findViewById(R.id.tv_score_rate)
        var tv_opration: ImageView = view.findViewById(R.id.tv_opration)

        /**
         * Null fields show as empty text rather than "null". count is turned into text with
         * toString, and score is shown exactly as given.
         */
        override fun bindData(t: CheckPointDataBean, position: Int) {
            tv_point_id.text = t.knowledge_id ?: ""
            tv_point_name.text = t.knowledge_desc ?: ""
            tv_do_quest_total.text = t.count?.toString() ?: ""
            tv_score_rate.text = t.score ?: ""

            // Each bind replaces the click handler, so a recycled holder reports the bean it shows
            // now, not one it showed earlier.
            tv_opration.setOnClickListener {
                listener?.invoke(t)
            }

        }


    }

}
