/*
 * Binds OrderBean rows into the item_order layout, choosing the status label, its colour and the
 * two button texts from the order's status code. Taps on the two buttons are passed to listeners
 * supplied by the host through setCancelListener and setOkListener. context is captured in
 * onCreateViewHolder, and bindData reads it when resolving colours.
 */
package com.galdetia.dracarys_android.ui.mine.order

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galdetia.commonlib.base.BaseRvAdapter
import com.galdetia.commonlib.base.BaseRvViewHolder
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.OrderBean

class MineOrderAdapter : BaseRvAdapter<OrderBean>() {
    /**
     * Status codes compared with OrderBean.status in bindData: -2 cancelled, 0 unpaid, 1 paid, 2
     * finished.
     */
    val TYPE_CANCEL: Int = -2
    val TYPE_UN_PAY: Int = 0
    val TYPE_PAY: Int = 1
    val TYPE_FINISH: Int = 2
    /**
     * Set from the parent view each time a holder is created, so it holds the context of the most
     * recent parent.
     */
    lateinit var context: Context
    /**
     * Nullable listeners: while one is unset, taps on its button do nothing because of the
     * ?.invoke call.
     */
    private var cancelListener: ((OrderBean) -> Unit)? = null
    private var okListener: ((OrderBean) -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val rootView = getRootView(parent, R.layout.item_order)
        return ItemViewHolder(rootView)
    }

    fun setCancelListener(l: ((OrderBean) -> Unit)?) {
        cancelListener = l
    }

    fun setOkListener(l: ((OrderBean) -> Unit)?) {
        okListener = l
    }

    inner class ItemViewHolder(view: View) : BaseRvViewHolder<OrderBean>(view) {
        var tv_orderno = view.findViewById<TextView>(R.id.tv_orderno)
        var tv_status = view.findViewById<TextView>(R.id.tv_status)
        var tv_name = view.findViewById<TextView>(R.id.tv_name)
        var tv_service = view.findViewById<TextView>(R.id.tv_service)
        var tv_price = view.findViewById<TextView>(R.id.tv_price)
        var tv_cancel = view.findViewById<TextView>(R.id.tv_cancel)
        var tv_ok = view.findViewById<TextView>(R.id.tv_ok)
        /**
         * For example, status 0 gives the red label "待付款", an ok button reading "立即支付" and a
         * visible "取消订单" button.
         */
        override fun bindData(t: OrderBean, position: Int) {
            when (t.status) {
                TYPE_UN_PAY -> {
                    tv_status.setTextColor(ContextCompat.getColor(context, R.color.color_ff3d3d))
                    tv_status.text = "待付款"
                    tv_ok.text = "立即支付"
                    tv_cancel.text = "取消订单"
                    tv_cancel.visibility = View.VISIBLE
                }
                TYPE_PAY -> {
                    tv_status.setTextColor(ContextCompat.getColor(context, R.color.color_3184fd))
                    tv_status.text = "已付款"
                    tv_ok.text = "在线沟通"
                    // Holders are reused, so each branch sets the cancel button's visibility
                    // explicitly, and the visible branches also reset its text.
                    tv_cancel.visibility = View.GONE
                }
                TYPE_FINISH -> {
                    tv_status.setTextColor(ContextCompat.getColor(context, R.color.color_00c458))
                    tv_status.text = "已完成"
                    tv_ok.text = "评价"
                    tv_cancel.visibility = View.GONE
                }
                TYPE_CANCEL -> {
                    tv_status.setTextColor(ContextCompat.getColor(context, R.color.color_ff3d3d))
                    tv_status.text = "已取消"
                    tv_ok.text = "再次购买"
                    tv_cancel.text = "删除订单"
                    tv_cancel.visibility = View.VISIBLE
                }
            }
            tv_orderno.text = t.oid_no ?: ""
            // Only the first character of truename is kept and "老师" is appended, so "AB" becomes
            // "A老师". A null or empty name gives an empty string.
            tv_name.text = if (t.truename.isNullOrEmpty()) "" else "${t.truename!![0]}老师"
            tv_service.text = t.service_name ?: ""
            // A null price is shown as "￥0".
            tv_price.text = "￥${t.price ?: 0}"
            // The click listeners are replaced on every bind so that they capture this row's bean
            // and not one from an earlier binding of the reused holder.
            tv_cancel.setOnClickListener {
                cancelListener?.invoke(t)
            }
            tv_ok.setOnClickListener {
                okListener?.invoke(t)
            }
        }
    }
}
