/*
 * Lists comment orders for one tab. The type, fixed at construction, decides how every row's
 * action button looks and reads. The host registers a callback through setListener, and a click on
 * a row's button hands that row's CommentBean to the callback.
 */
package com.galdetia.dracarys_android.ui.mine.comment

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.CommentBean

/**
 * type is compared with the MineCommentFragment constants; any other value leaves the button as
 * the layout defines it.
 */
class MineCommentAdapter(var type: Int) : BaseRvAdapter<CommentBean>() {
    lateinit var context: Context
    /**
     * Stays null until setListener is called; clicks before then do nothing.
     */
    private var listener: ((CommentBean) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val itemView = getRootView(parent, R.layout.item_mine_comment)
        return ItemViewHolder(itemView)
    }

    fun setListener(l: ((CommentBean) -> Unit)) {
        listener = l
    }

    inner class ItemViewHolder(view: View) : BaseRvViewHolder<CommentBean>(view) {
        var tv_name = view.findViewById<TextView>(R.id.tv_name)
        var tv_service = view.findViewById<TextView>(R.id.tv_service)
        var tv_price = view.findViewById<TextView>(R.id.tv_price)
        var tv_time = view.findViewById<TextView>(R.id.tv_time)
        var tv_comment = view.findViewById<TextView>(R.id.tv_comment)

        override fun bindData(t: CommentBean, position: Int) {

            when (type) {
                //待评价
                MineCommentFragment.TYPE_UN_COMMENT -> {
                    tv_comment.setBackgroundResource(R.drawable.bg_solid_primary_5)
                    tv_comment.text = "评价"
                    tv_comment.setTextColor(Color.WHITE)
                }
                //已评价
                MineCommentFragment.TYPE_COMMENTED -> {
                    tv_comment.setBackgroundResource(R.drawable.bg_arc_hollow_b_cccccc_ffffff)
                    tv_comment.text = "查看评价"
                    // Uses the context stored in onCreateViewHolder, which always runs before any
                    // bind.
                    tv_comment.setTextColor(ContextCompat.getColor(context, R.color.color_666666))
                }
                else -> { }
            }

            // Only the first character of truename is kept and "老师" is appended, so "ABC" becomes
            // "A老师". A null or empty name gives "".
            tv_name.text = if(t.truename.isNullOrEmpty()) "" else t.truename?.get(0).toString()+"老师"
            tv_service.text = t.service_name ?: ""
            // The currency sign is added only when there is a price, so "120" becomes "￥120" and a
            // null price shows nothing.
            tv_price.text = if(!t.pay_price.isNullOrEmpty()) "￥"+t.pay_price else ""
            tv_time.text = t.add_time ?: ""

            // listener is read at click time, so a callback set after binding still receives the
            // clicks.
            tv_comment.setOnClickListener { listener?.invoke(t) }
        }
    }
}
