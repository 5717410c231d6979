/*
 * Shows a RecyclerView list of PaperResultBean rows, each with a name, a time and a fixed action
 * label, and hands a row's bean to the callback from setListener when that label is tapped. Row
 * views come from item_analysis through the base adapter's getRootView. The callback is read at
 * tap time, so it can be set or replaced after rows are bound.
 */
package com.galdetia.dracarys_android.ui.analysis

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.PaperResultBean

/**
 * @Description: 分析
 */
class AnalysisAdapter : BaseRvAdapter<PaperResultBean>() {

    /**
     * When null, taps on the action label do nothing.
     */
    private var listener: ((bean: PaperResultBean) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(getRootView(parent, R.layout.item_analysis))
    }

    fun setListener(listener: ((bean: PaperResultBean) -> Unit)?) {
        this.listener = listener
    }

    inner class ItemViewHolder(v: View) : BaseRvViewHolder<PaperResultBean>(v) {

        var tv_name = v.findViewById<TextView>(R.id.tv_name)
        var tv_time = v.findViewById<TextView>(R.id.tv_time)
        var tv_analysis = v.findViewById<TextView>(R.id.tv_analysis)

        override fun bindData(bean: PaperResultBean, position: Int) {
            // Null name or time fields show as empty text rather than leaving the old row's text
            // in a recycled view.
            tv_name.text = bean.paper_name ?: ""
            tv_time.text = bean.paper_time ?: ""
            tv_analysis.text = "查看分析"
            // Each bind installs a new click listener that captures this bind's bean, replacing
            // the one from the view's previous bean.
            tv_analysis.setOnClickListener {
                listener?.invoke(bean)
            }
        }

    }

}
