/*
 * Declares the view callbacks for the order screens. The list and detail views both extend
 * IMineOrder and OrderOprationView, so both receive the cancel and delete success callbacks. The
 * list view also gets abortRefreshAnim and the order list. The detail view gets the detail bean
 * and three separate lists of detail rows.
 */
package com.galdetia.dracarys_android.ui.mine.order

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.OrderBean
import com.galdetia.dracarys_android.bean.OrderDetailBean
import com.galdetia.dracarys_android.bean.OrderDetailItemBean

interface MineOrderContract {
    interface IRefreshView {
        fun abortRefreshAnim(isRefresh: Boolean)
    }

    interface IMineOrder : IBaseView

    interface MineOrderListView : IMineOrder, OrderOprationView, IRefreshView {
        fun getOrderList(list: ArrayList<OrderBean>)
    }

    interface MineOrderDetaiLView : IMineOrder, OrderOprationView {
        fun getOrderDetail(bean : OrderDetailBean)
        fun getDetailItem(teacherList: ArrayList<OrderDetailItemBean>?, personInfoList: ArrayList<OrderDetailItemBean>?, orderInfoList: ArrayList<OrderDetailItemBean>?)
    }

    interface OrderOprationView {
        fun cancelOrderSuccess()
        fun deleteOrderSuccess()
    }
}
