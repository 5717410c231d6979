/*
 * Binds MineItemBean rows to item_mine_item views, showing each row's icon and title, and forwards
 * a tap on a row to one callback with that row's MineItemType. The fragment registers the
 * callback, so the adapter itself never decides where a tap leads.
 */
package com.galdetia.dracarys_android.ui.mine

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.MineItemBean
import com.galdetia.dracarys_android.bean.MineItemType

class MineItemAdapter : BaseRvAdapter<MineItemBean>() {

    /**
     * Read at tap time, so it may be set after rows are already bound. While it is null, taps are
     * ignored.
     */
    private var listener : ((type: MineItemType)->Unit)? = null

    fun setListener(l : ((type: MineItemType)->Unit)?){
        listener = l
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = getRootView(parent, R.layout.item_mine_item)
        return ItemViewHolder(view)
    }

    inner class ItemViewHolder(view: View) : BaseRvViewHolder<MineItemBean>(view) {
        var cl_item = view.findViewById<ConstraintLayout>(R.id.cl_item)
        var iv_icon = view.findViewById<ImageView>(R.id.iv_icon)
        var tv_title = view.findViewById<TextView>(R.id.tv_title)
        override fun bindData(t: MineItemBean, position: Int) {
            iv_icon.setImageResource(t.icon)
            tv_title.text = t.title
            // Reassigned on every bind, so a recycled holder reports the type of the row it
            // currently shows rather than the one it showed before.
            cl_item.setOnClickListener { listener?.invoke(t.type) }
        }
    }
}
