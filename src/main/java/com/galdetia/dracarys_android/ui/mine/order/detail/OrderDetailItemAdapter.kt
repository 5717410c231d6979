/*
 * Binds order detail rows to the item_order_detail_item layout, showing each bean's title and
 * value. The copy button shows or hides based on needCopy. A tap on it forwards the bean and its
 * position to the single optional callback set with setListener. The view holder reads that
 * callback only at tap time, so a listener set after binding still receives taps.
 */
package com.galdetia.dracarys_android.ui.mine.order.detail

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.OrderDetailItemBean

class OrderDetailItemAdapter : BaseRvAdapter<OrderDetailItemBean>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = getRootView(parent, R.layout.item_order_detail_item)
        return ItemViewHolder(view)
    }

    /**
     * Held by the adapter rather than by each holder, so one assignment covers every row.
     */
    private var listener: ((OrderDetailItemBean, Int) -> Unit)? = null
    fun setListener(l: ((OrderDetailItemBean, Int) -> Unit)?) {
        this.listener = l
    }

    inner class ItemViewHolder(view: View)
        : BaseRvViewHolder<OrderDetailItemBean>(view) {
        var tv_title = itemView.findViewById<TextView>(R.id.tv_title)
        var tv_value = itemView.findViewById<TextView>(R.id.tv_value)
        var tv_copy = itemView.findViewById<TextView>(R.id.tv_copy)

        override fun bindData(t: OrderDetailItemBean, position: Int) {
            tv_title.text = t.title
            tv_value.text = t.value
            // A null needCopy is treated as false.
            tv_copy.setViewVisibilityV_G(t.needCopy?:false)
            // The click handler is replaced on every bind, so a recycled view reports the bean and
            // position from its latest bind.
            tv_copy.setOnClickListener {
                listener?.invoke(t, position)
            }
        }
    }
}
