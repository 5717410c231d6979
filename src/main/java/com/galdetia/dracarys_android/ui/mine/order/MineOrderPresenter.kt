/*
 * Presenter for the order screens. It pages through the order list, starts a WeChat payment for an
 * order, cancels or deletes an order, and loads one order's detail and turns it into three groups
 * of label/value rows. Each request goes through HttpProxy with a CallBackImp. On success the
 * callback casts the attached view to the sub-view interface that result belongs to, so the
 * attached view must implement it. Paging state (pageNum, orderList) persists across loadOrder
 * calls: a refresh resets it, and a load-more advances it, then rolls it back on failure or an
 * empty page.
 */
package com.galdetia.dracarys_android.ui.mine.order

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.commonlib.utils.DateUtils
import com.galdetia.commonlib.utils.Logger
import com.galdetia.dracarys_android.bean.OrderBean
import com.galdetia.dracarys_android.bean.OrderDetailBean
import com.galdetia.dracarys_android.bean.OrderDetailItemBean
import com.galdetia.dracarys_android.net.CallBackImp
import com.galdetia.dracarys_android.wxutils.WxManager
import org.json.JSONObject

class MineOrderPresenter : BasePresenter<MineOrderContract.IMineOrder>() {

    /**
     * The 1-based page number of the most recent request, sent as "page".
     */
    var pageNum = 1
    var pageLimit = 10
    var orderList = arrayListOf<OrderBean>()

    /**
     * The lock covers only the reset or increment done here; the callbacks change pageNum and
     * orderList later, outside this lock.
     */
    @Synchronized
    fun loadOrder(status: Int? = null, keyword: String? = null, isRefresh: Boolean) {
        // A refresh restarts at page 1 with an empty list. A load-more bumps the page before the
        // response arrives, e.g. 2 becomes 3.
        if (isRefresh) {
            pageNum = 1
            orderList.clear()
        } else {
            pageNum++
        }
        // Filters are sent only when non-null, so a null status or keyword means no filter.
        val params: HashMap<String, Any> = hashMapOf()
        if (status != null) {
            params["status"] = status
        }
        if (keyword != null) {
            params["keyword"] = keyword
        }

        params["page"] = pageNum
        params["limit"] = pageLimit

        HttpProxy.getProxy()?.get(HttpUrl.URL_AMBITION_ORDER_LIST,params, object : CallBackImp<
                JSONObject>() {
            override fun onSuccess(result: JSONObject?) {
                (view() as MineOrderContract.MineOrderListView?)?.abortRefreshAnim(isRefresh)

                // When result is null the string parsed is "null", Gson yields null, and the
                // append below adds nothing.
                val newOrderList = Gson().fromJson<ArrayList<OrderBean>>(
                        result?.getJSONArray("list").toString(),
                        object : TypeToken<ArrayList<OrderBean>>() {
                        }.type)
                if (!isRefresh) {
                    if (newOrderList.isNullOrEmpty()) {
                        // An empty load-more page undoes the increment, so the next load-more asks
                        // for the same page again, e.g. page 3 empty leaves pageNum at 2.
                        pageNum--
                    }
                }
                // The new page is appended and the whole accumulated list is handed to the view,
                // not just the new rows.
                orderList.addAll(newOrderList ?: arrayListOf())
                (view() as MineOrderContract.MineOrderListView?)?.apply { getOrderList(orderList) }
            }

            override fun onFail(msg: String?) {
                (view() as MineOrderContract.MineOrderListView?)?.abortRefreshAnim(isRefresh)
                if (!isRefresh) {
                    // A failed load-more rolls back the same way; a failed refresh keeps page 1
                    // and the cleared list.
                    pageNum--
                }
                view()?.showMessage(msg ?: "")
            }
        }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }

    /**
     * 点击立即支付的时候调起预先创建订单接口
     */
    fun prePayOrder(oid_no: String, type: String?) {
        // No request is made without a payment type; the user is asked to choose one.
        if (type.isNullOrEmpty()) {
            view()?.showMessage("请选择支付方式")
            return
        }

        HttpProxy.getProxy()?.post(HttpUrl.URL_AMBITION_AM_PAY,hashMapOf("oid_no" to oid_no, "type" to type), object : CallBackImp<JSONObject>() {
            override fun onSuccess(result: JSONObject?) {
                // On success the only action is passing prepay_id to WxManager to start the WeChat
                // payment.
                val prepayId = result?.getString("prepay_id")
                prepayId?.let {
                    WxManager.getInstance().takeWxPayAuthorized(it)
                }
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(msg ?: "")
            }
        }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }

    fun cancelOrder(order_id : Int){
        // The order id is appended as a path segment, and a success requires the view to implement
        // OrderOprationView.
        HttpProxy.getProxy()?.putHasHeaderNoParam(HttpUrl.URL_AMBITION_ORDER_CANCEL+"/"+order_id, object: CallBackImp<JSONObject>() {
            override fun onSuccess(result: JSONObject?) {
                (view() as MineOrderContract.OrderOprationView).cancelOrderSuccess()
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(msg ?: "")
            }
        }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }

    fun deleteOrder(order_id : Int){
        HttpProxy.getProxy()?.deleteHasHeaderNoParam(HttpUrl.URL_AMBITION_ORDER_DELETE+"/"+order_id, object: CallBackImp<JSONObject>() {
            override fun onSuccess(result: JSONObject?) {
                (view() as MineOrderContract.OrderOprationView).deleteOrderSuccess()
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(msg ?: "")
            }
        }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }

    //加载我的订单详细信息
    fun loadOrderDetail(order_id: Int){
        HttpProxy.getProxy()?.getNoParams(HttpUrl.URL_AMBITION_ORDER_DETAIL+"/"+order_id, object :CallBackImp<JSONObject>(){
            override fun onSuccess(result: JSONObject?) {
                // The whole response maps to one OrderDetailBean, which is shown first and then
                // expanded into rows by loadOrderItem.
                val orderDetail = Gson().fromJson(result.toString(), OrderDetailBean::class.java)
                (view() as MineOrderContract.MineOrderDetaiLView).getOrderDetail(orderDetail)
                Logger.e("Test","loadOrderDetail....result")
                loadOrderItem(orderDetail)
            }

            override fun onFail(msg: String?) {
                view()?.showMessage(msg ?: "")
            }
        }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle)
    }

    //加载订单明细列表
    fun loadOrderItem(bean :OrderDetailBean){
        val firstList: ArrayList<OrderDetailItemBean> = ArrayList()
        val secondList: ArrayList<OrderDetailItemBean> = ArrayList()
        val thirdList: ArrayList<OrderDetailItemBean> = ArrayList()

        // Only the consultant's first character is kept, followed by 老师, e.g. a three-character
        // name gives one character plus 老师. An empty or missing name gives "".
        val name: String? = if(bean.consultant?.truename.isNullOrEmpty()){ "" }else{ bean.consultant?.truename?.get(0).toString()+"老师"}
        firstList.add(OrderDetailItemBean("姓名",name?:""))
        firstList.add(OrderDetailItemBean("服务项目",bean.serve?.service_name?:""))
        // A missing price still shows the "￥" prefix on its own.
        firstList.add(OrderDetailItemBean("服务价格","￥"+(bean.price?:"")))

        secondList.add(OrderDetailItemBean("地区",bean.city_name?:""))
        secondList.add(OrderDetailItemBean("真实姓名",bean.real_name?:""))
        secondList.add(OrderDetailItemBean("手机号码",bean.mobile?:""))
        secondList.add(OrderDetailItemBean("所在学校",bean.school_name?:""))
        secondList.add(OrderDetailItemBean("微信号",bean.wechat?:""))

        // Only the order number row passes true as the third argument.
        thirdList.add(OrderDetailItemBean("订单编号",bean.oid_no?:"",true))
        thirdList.add(OrderDetailItemBean("下单时间",bean.add_time?:""))
        // Payment rows appear only for status 1 or 2; other statuses show just the order number
        // and order time.
        if(bean.status == 1 || bean.status == 2){
            thirdList.add(OrderDetailItemBean("支付方式",bean.pay_platform?:""))
            thirdList.add(OrderDetailItemBean("支付金额","￥"+(bean.pay_price?:"")))
            // pay_time is in seconds and is scaled to milliseconds before formatting, e.g. 1
            // becomes 1000 ms.
            thirdList.add(OrderDetailItemBean("支付时间",bean.pay_time?.let { DateUtils.getDateToString(it * 1000L, "yyyy-MM-dd HH:mm:ss") } ?: ""))
        }

        (view() as MineOrderContract.MineOrderDetaiLView).getDetailItem(firstList,secondList,thirdList)
    }

}
