/*
 * Binds SubscribeBean rows into item_subscribe views, showing the avatar, name and praise count.
 * Taps on tv_attention are forwarded to the listener set through setSubscribeListener.
 */
package com.galdetia.dracarys_android.ui.mine.subscribe

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.commonlib.utils.ImageLoader
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.SubscribeBean

class SubscribeAdapter : BaseRvAdapter<SubscribeBean>() {
    /**
     * Stays null until setSubscribeListener runs. Taps made before then, or after null is passed,
     * do nothing.
     */
    private var listener: ((Int, SubscribeBean) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // getRootView comes from the base adapter, and each holder wraps the item_subscribe view
        // it returns.
        return ItemViewHolder(getRootView(parent, R.layout.item_subscribe))
    }

    fun setSubscribeListener(_listener: ((Int, SubscribeBean) -> Unit)?) {
        listener = _listener
    }


    inner class ItemViewHolder(view: View) : BaseRvViewHolder<SubscribeBean>(view) {
        var iv_header = view.findViewById<ImageView>(R.id.iv_header)
        var tv_name = view.findViewById<TextView>(R.id.tv_name)
        var tv_fun_num = view.findViewById<TextView>(R.id.tv_fun_num)
        var tv_attention_num = view.findViewById<TextView>(R.id.tv_attention_num)
        var tv_attention = view.findViewById<TextView>(R.id.tv_attention)

        override fun bindData(bean: SubscribeBean, position: Int) {
            ImageLoader.setHeadImageResource(bean.avatar, iv_header)
            tv_name.text = bean.nickname
            // The bean's one count is the likes the user got; no fan or follow count comes with it.
            tv_fun_num.text = "获赞 ${bean.praise}"
            // The click handler is replaced on each bind. A recycled view therefore reports the
            // position and bean it was last bound to, not an earlier one.
            tv_attention.setOnClickListener {
                listener?.invoke(position, bean)
            }
        }

    }
}
