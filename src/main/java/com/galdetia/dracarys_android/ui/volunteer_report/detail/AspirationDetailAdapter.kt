/*
 * Binds Serve items into rows that show the service name, description and price. A tap on a row's
 * buy button is passed to a single listener set by the host screen. Data storage and replacement
 * come from BaseRvAdapter.
 */
package com.galdetia.dracarys_android.ui.volunteer_report.detail

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.Serve

class AspirationDetailAdapter : BaseRvAdapter<Serve>() {
    /**
     * Holds at most one listener; a later setListener replaces it, and while it is null taps do
     * nothing.
     */
    private var listener: ((Serve) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(getRootView(parent, R.layout.item_consultant_detail))
    }

    fun setListener(l: (Serve) -> Unit) {
        listener = l
    }

    inner class ItemViewHolder(itemView: View) : BaseRvViewHolder<Serve>(itemView) {
        var tv_title = itemView.findViewById<TextView>(R.id.tv_title)
        var tv_price = itemView.findViewById<TextView>(R.id.tv_price)
        var tv_desc = itemView.findViewById<TextView>(R.id.tv_desc)
        var tv_buy = itemView.findViewById<TextView>(R.id.tv_buy)

        override fun bindData(t: Serve, position: Int) {
            tv_title.text = t.service_name ?: ""
            tv_desc.text = t.service_desc ?: ""
            // Prefixes a yen sign, so a missing pivot or price shows the sign alone.
            tv_price.text = "￥${t.pivot?.price ?: ""}"
            // The listener is read when the click happens, so calling setListener after rows are
            // bound still takes effect.
            tv_buy.setOnClickListener {
                listener?.invoke(t)
            }
        }

    }
}
