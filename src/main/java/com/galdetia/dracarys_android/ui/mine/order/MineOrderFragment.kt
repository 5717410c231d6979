/*
 * Shows one tab of the user's order list, filtered by the status code passed in the fragment
 * arguments, and offers per-order actions that depend on each order's own status. initView reads
 * the status, registers a WeChat pay-result receiver for the unpaid tab only, builds the list and
 * asks the presenter for the first page. The presenter answers through getOrderList and
 * abortRefreshAnim. Pull-to-refresh, load-more, a successful payment, an OK result from a child
 * screen and a successful cancel or delete all lead back to loadData. The receiver registered in
 * initView must be unregistered in onDestroy.
 */
package com.galdetia.dracarys_android.ui.mine.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdetia.chatmodule.OnlineServiceActivity
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.utils.Logger
import com.galdetia.commonlib.widget.itemdecoration.LinearItemDecoration
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.OrderBean
import com.galdetia.dracarys_android.ui.mine.comment.WriteCommentActivity
import com.galdetia.dracarys_android.ui.mine.order.detail.MineOrderDetailActivity
import com.galdetia.dracarys_android.ui.volunteer_report.AspirationReportActivity
import com.galdetia.dracarys_android.ui.volunteer_report.form.AspirationFormActivity
import com.galdetia.dracarys_android.widget.CommonTipsDialog
import com.galdetia.dracarys_android.wxutils.WxResultReceiver
import kotlinx.android.synthetic.main.fragment_mine_order.*

/**
 * 我的订单列表
 *
 */
class MineOrderFragment : BasePFragment<MineOrderPresenter, MineOrderContract.IMineOrder>(),
    MineOrderContract.MineOrderListView {

    // Status filter for this tab; TYPE_ALL means no filter.
    var type: Int = 0

    lateinit var adapter: MineOrderAdapter

    var wxReceiver: WxResultReceiver? = null

    var isChange: Boolean? = true

    override fun initView(savedInstanceState: Bundle?) {
        // Falls back to TYPE_ALL when no arguments or no stored type exist.
        type = arguments?.getInt(PARAM_TYPE, TYPE_ALL) ?: TYPE_ALL
        // The null check keeps a second receiver from being registered if initView runs again on
        // the same instance.
        if(wxReceiver == null){
            if (type == TYPE_UN_PAY) {
                registerWxPayResult()
            }
        }


        //订单列表加载
        adapter = MineOrderAdapter()
        rv_order.layoutManager = LinearLayoutManager(requireContext())
        // Guarded so a recreated view does not stack a second decoration and double the 15f
        // spacing.
        if (rv_order.itemDecorationCount == 0) rv_order.addItemDecoration(LinearItemDecoration(15f, 15f))
        rv_order.adapter = adapter

        refreshLayout.setOnRefreshListener { loadData(isRefresh = true) }
        refreshLayout.setOnLoadMoreListener { loadData(isRefresh = false) }
        isChange =false
        loadData(true)
    }

    @Synchronized
    fun loadData(isRefresh: Boolean) {
        // TYPE_ALL is mapped to null so the presenter applies no status filter, e.g. type 3 gives
        // null while type -2 is passed as -2. The search keyword is read from the host, so the
        // cast throws if the fragment is hosted by any other activity.
        presenter?.loadOrder(if(type==TYPE_ALL) null else type,(requireActivity() as MineOrderActivity).keyword, isRefresh)
    }


    override fun bindListener() {
        adapter.setOnItemClickListener { _, item, _ ->
            val bean = item as OrderBean
            // Started for a result so that onActivityResult can reload the list after an order is
            // changed on the detail screen.
            startActivityForResult(Intent(context, MineOrderDetailActivity::class.java).apply {
                putExtra(MineOrderDetailActivity.PARAM_ID, bean.id)
            }, REQUEST_CODE_ORDER_OPRAION)
        }

        adapter.setOkListener {
            // Branches on the order's own status rather than on the tab's type, so the All tab
            // gets the same actions.
            when(it.status) {
                //未支付
                TYPE_UN_PAY -> {
                    // Paying needs the order number; without it the flow stops with a toast.
                    val oid = it.oid_no
                    if(oid.isNullOrEmpty()){
                        Toast.makeText(requireContext(),"订单信息加载失败", Toast.LENGTH_SHORT).show()
                        return@setOkListener
                    }
                    val gw = it.truename
                    // The display name is the first character of truename followed by "老师", e.g.
                    // "王五" becomes "王老师"; an empty or null truename gives an empty name.
                    val name = if (gw.isNullOrEmpty()) "" else gw.get(0).toString() + "老师"
                    AspirationFormActivity.toAspirationFormActivity(
                        requireContext(), it.consultant_id, name, oid_no = it.oid_no
                    )
                }
                TYPE_PAY -> {
                    // Only consultant_id is checked here; it.id!! below still throws if the order
                    // id is null.
                    if(it.consultant_id == null) {
                        showMessage("咨询师信息加载失败")
                        return@setOkListener
                    }
                    val gw = it.truename
                    val name = if (gw.isNullOrEmpty()) "" else gw.get(0).toString() + "老师"
                    OnlineServiceActivity.toContactConsultant(
                        context = requireContext(), name, it.consultant_id!!,it.id!!
                    )
                }
                //未评价
                TYPE_FINISH -> {
                    // Opens the comment screen in editable mode; its RESULT_OK triggers a reload
                    // through the shared request code.
                    startActivityForResult(Intent(requireContext(),WriteCommentActivity::class.java).apply {
                        putExtra(WriteCommentActivity.PARAM_ORDER_ID, it.id)
                        putExtra(WriteCommentActivity.PARAM_STATE_EDITABLE, true)
                    }, REQUEST_CODE_ORDER_OPRAION)
                }
                //已取消
                TYPE_CANCEL -> {
                    // For a cancelled order the OK button starts a new report without passing any
                    // order data.
                    startActivity(Intent(requireContext(),AspirationReportActivity::class.java))
                }
            }
        }
        // The second button cancels unpaid orders and deletes cancelled ones; other statuses do
        // nothing.
        adapter.setCancelListener {
            when(it.status) {
                // 取消未支付订单
                TYPE_UN_PAY -> {
                    if (it.id == null){
                        showMessage("订单不存在")
                        return@setCancelListener
                    }
                    // The presenter is called only when the user confirms; success comes back
                    // through cancelOrderSuccess, which reloads.
                    val tipDialog = CommonTipsDialog("提示","是否取消订单",_cancelTxt = "取消",_submitTxt = "确定")
                    tipDialog.setListener { confirmed ->
                        if (confirmed){
                            presenter?.cancelOrder(it.id!!)
                        }
                    }
                    tipDialog.show(childFragmentManager,"")
                }
                //删除已取消订单
                TYPE_CANCEL -> {
                    if (it.id == null){
                        showMessage("订单不存在")
                        return@setCancelListener
                    }
                    val tipDialog = CommonTipsDialog("提示","是否删除订单",_cancelTxt = "取消",_submitTxt = "删除")
                    tipDialog.setListener { confirmed ->
                        if (confirmed){
                            presenter?.deleteOrder(it.id!!)
                        }
                    }
                    tipDialog.show(childFragmentManager,"")
                }
            }
        }
    }

    override fun getOrderList(list: ArrayList<OrderBean>) {
        // Swaps between the empty view and the list depending on whether any orders came back.
        setViewVisibilityV_G(view_empty, list.isEmpty())
        setViewVisibilityV_G(rv_order, list.isNotEmpty())
        Logger.e("Test","orderList...status=="+type+".."+list.size)
        // The whole adapter content is replaced, so every delivery from the presenter must be the
        // full list to show.
        adapter.replaceAllData(list)
        // Scrolls to the last item, e.g. 20 orders give position 19.
        rv_order.scrollToPosition(list.size - 1)
    }

    override fun cancelOrderSuccess() {
        loadData(isRefresh = true)
    }

    override fun deleteOrderSuccess() {
        loadData(isRefresh = true)
    }

    // Stops whichever animation started the request, matching the isRefresh flag passed to
    // loadData.
    override fun abortRefreshAnim(isRefresh: Boolean) {
        if(isRefresh) {
            refreshLayout.finishRefresh()
        } else {
            refreshLayout.finishLoadMore()
        }
    }
    //注册微信支付结果广播
    private fun  registerWxPayResult(){
        wxReceiver = WxResultReceiver()
        val intentFilter = IntentFilter(WxResultReceiver.WX_ACTION_PAY_RESULT)
        // Only a true payment result reloads the list; failures and cancellations leave it
        // unchanged.
        wxReceiver?.setWxPayResultListener{
            Log.e("Test","##############################ui线程更新wx支付信息##########################..."+it)
            if (it==true){
                //支付成功后刷新
                loadData(true)
            }
        }
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this receiver.
        requireContext().registerReceiver(wxReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The detail and comment screens share this request code; only RESULT_OK causes a
            // reload.
            REQUEST_CODE_ORDER_OPRAION -> {
                // 删除或者评论后刷新订单列表
                if (resultCode == Activity.RESULT_OK) {
                    loadData(isRefresh = true)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only when a receiver was registered, since unregistering an unknown receiver
        // throws IllegalArgumentException.
        wxReceiver?.let {
            requireContext().unregisterReceiver(wxReceiver)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_mine_order

    // The TYPE_ values are compared with OrderBean.status and sent as the presenter's filter,
    // except TYPE_ALL, which becomes null.
    companion object {
        private const val PARAM_TYPE = "param_type"

        // 所有种类
        const val TYPE_ALL = 3
        // 待付款 0
        const val TYPE_UN_PAY = 0
        // 待服务 1
        const val TYPE_PAY = 1
        // 待评价 2
        const val TYPE_FINISH = 2
        // 已取消 -2
        const val TYPE_CANCEL = -2

        /**
         * The type is stored in arguments so it is still present when the system recreates the
         * fragment.
         */
        fun newInstance(type: Int): MineOrderFragment {
            return MineOrderFragment().apply {
                arguments = Bundle().apply {
                    putInt(PARAM_TYPE, type)
                }
            }
        }

        const val REQUEST_CODE_ORDER_OPRAION = 0x10003
    }
}
