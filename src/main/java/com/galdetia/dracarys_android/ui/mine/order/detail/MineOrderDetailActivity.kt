/*
 * Shows one order's detail page and lets the user act on it according to the order's status. The
 * order id comes from the launching intent, and the presenter loads that order. The presenter then
 * calls back getOrderDetail, which stores the bean and sets labels and buttons; for an unpaid
 * order it also starts the payment countdown and a pay-result receiver. The presenter also calls
 * back getDetailItem, which fills three lists. Clicks read the stored status to choose between
 * paying, chatting, commenting, rebuying, cancelling and deleting. Cancel, delete, a successful
 * pay result and a confirmed comment all set RESULT_OK so the caller learns the order changed.
 */
package com.galdetia.dracarys_android.ui.mine.order.detail

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.galdetia.chatmodule.OnlineServiceActivity
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.utils.DateUtils
import com.galdetia.commonlib.utils.Logger
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.OrderDetailBean
import com.galdetia.dracarys_android.bean.OrderDetailItemBean
import com.galdetia.dracarys_android.ui.mine.comment.WriteCommentActivity
import com.galdetia.dracarys_android.ui.mine.order.MineOrderContract
import com.galdetia.dracarys_android.ui.mine.order.MineOrderPresenter
import com.galdetia.dracarys_android.ui.volunteer_report.AspirationReportActivity
import com.galdetia.dracarys_android.ui.volunteer_report.customer_service.CustomerServiceActivity
import com.galdetia.dracarys_android.ui.volunteer_report.form.AspirationFormActivity
import com.galdetia.dracarys_android.ui.volunteer_report.form.OrderFailDialog
import com.galdetia.dracarys_android.widget.CommonTipsDialog
import com.galdetia.dracarys_android.wxutils.WxResultReceiver

import kotlinx.android.synthetic.main.activity_mine_order_detail.*

class MineOrderDetailActivity : BasePActivity<MineOrderPresenter, MineOrderContract.IMineOrder>(),
    MineOrderContract.MineOrderDetaiLView, View.OnClickListener {

    // The status codes are compared with OrderDetailBean.status. The request code tags the comment
    // screen so onActivityResult can tell its result apart.
    companion object {
        /**
         * Intent extra key under which the caller passes the order id as an Int.
         */
        const val PARAM_ID = "param_type"
        const val TYPE_UN_PAY = 0
        const val TYPE_PAY = 1
        const val TYPE_FINISH = 2
        /**
         * A cancelled order uses a negative code, so the status values are not one contiguous
         * range.
         */
        const val TYPE_CANCEL = -2

        private const val REQUEST_CODE_ORDER_OPRATION = 0xFFFF + 0x06 //65541
    }

    // Each adapter backs one of the three lists. All three are created in initView and refilled
    // wholesale by getDetailItem.
    lateinit var teacherInfoAdapter: OrderDetailItemAdapter
    lateinit var personInfoAdapter: OrderDetailItemAdapter
    lateinit var orderInfoAdapter: OrderDetailItemAdapter
    // Holds the running payment countdown so it can be replaced, cancelled when the order is
    // cancelled, and stopped in onDestroy.
    var countTimer: CountDownTimer? = null
    // -1 means no id was passed; in that case initView stops before creating the adapters or
    // loading.
    var orderId = -1
    // The order last loaded by the presenter. It stays null until the first getOrderDetail
    // callback, and every click branch reads its status.
    var detailBean: OrderDetailBean? = null

    // Created and registered only the first time an unpaid order is shown. Non-null marks that the
    // registration has happened.
    var wxReceiver: WxResultReceiver? = null

    // Sets up the transparent title bar. Given a valid order id, it wires each list to its adapter
    // and starts the first load.
    override fun initView(savedInstanceState: Bundle?) {
        val bar = findViewById<NavigationStyleBar>(R.id.view_nav)
        bar.setTitle(
            "订单详情", ContextCompat.getColor(this, R.color.white)
        )

        bar.setBackArrowColor(ContextCompat.getColor(this, R.color.white))
        bar.setNavigationBarBackgroudColor(Color.TRANSPARENT)

        // A missing extra yields the default -1, which the guard below checks for.
        orderId = intent.getIntExtra(PARAM_ID, -1)
        if (orderId == -1) {
            return
        }
        teacherInfoAdapter = OrderDetailItemAdapter()
        personInfoAdapter = OrderDetailItemAdapter()
        orderInfoAdapter = OrderDetailItemAdapter()

        rv_teacher.layoutManager = LinearLayoutManager(this)
        rv_teacher.adapter = teacherInfoAdapter

        rv_person_info.layoutManager = LinearLayoutManager(this)
        rv_person_info.adapter = personInfoAdapter

        rv_order_info.layoutManager = LinearLayoutManager(this)
        rv_order_info.adapter = orderInfoAdapter

        // The result arrives asynchronously through getOrderDetail and getDetailItem.
        loadDeatil()
    }

    // Cancels the countdown so its onFinish cannot touch views or show a dialog after the screen
    // is gone. Unregisters the pay receiver only if one was registered.
    override fun onDestroy() {
        super.onDestroy()
        if (countTimer != null) {
            countTimer?.cancel()
            countTimer = null
        }
        wxReceiver?.also {
            unregisterReceiver(wxReceiver)
        }
    }

    // Also refreshes the page after a cancel, after a comment and on the retry in the expiry
    // dialog. A null presenter makes it a no-op.
    fun loadDeatil() {
        presenter?.loadOrderDetail(orderId)
    }

    // Cleared once the countdown finishes. While it is false, reloads do not restart the
    // countdown, and the pay button shows a message instead of opening the form.
    var canPay = true

    // exp is the remaining payment time in seconds; it becomes milliseconds, with one tick per
    // second. Example: exp = 5400 gives a 5,400,000 ms timer that ends on "00:00:00", while exp =
    // 1800 gives 1,800,000 ms and ends on "00:00".
    fun openCountTimer(exp: Double) {
        // Decided once from the starting value, so the final zero text uses the hour form only
        // when the count began at an hour or more.
        val beyondHour = exp >= 3600
        // A reload of the unpaid order starts a fresh countdown in place of the running one.
        countTimer?.cancel()
        countTimer = object : CountDownTimer((exp * 1000).toLong(),
            1000) {
            // Each second the label is rebuilt from the starting seconds and the milliseconds
            // still left.
            override fun onTick(millisUntilFinished: Long) {
                 tv_time.text =
                    DateUtils.timeToStr(exp, millisUntilFinished)
            }

            override fun onFinish() {
                // Cleared first, so a late tap on the pay button is refused even before the dialog
                // appears.
                canPay = false
                tv_time.text = if (beyondHour) "00:00:00" else "00:00"
                // The first callback sends the user to start a new report and closes this page.
                // The second reloads, which shows the order again without restarting the countdown
                // because canPay is now false.
                OrderFailDialog({
                    startActivity(Intent(this@MineOrderDetailActivity, AspirationReportActivity::class.java))
                    finish()
                }, {
                    loadDeatil()
                }).also {
                    // The countdown may end while the screen is stopped, after its state is saved.
                    supportFragmentManager.beginTransaction().add(it, "").commitAllowingStateLoss()
                }
            }
        }
        countTimer?.start()
    }

    // Uses orderInfoAdapter, so it relies on initView having created the adapters. Tapping an
    // order-info row copies that row's value to the clipboard, and all five buttons share onClick.
    override fun bindListener() {
        orderInfoAdapter.setListener { t, i ->
            val cmb =
                getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(ClipData.newPlainText("simple text", t.value))
            showMessage("订单编号已复制!")
        }
        tv_ok.setOnClickListener(this)
        tv_customer_service.setOnClickListener(this)
        tv_bottom_ok.setOnClickListener(this)
        tv_bottom_service.setOnClickListener(this)
        tv_bottom_cancel.setOnClickListener(this)
    }

    // The main button and the bottom confirm button trigger the same status-driven action, and the
    // two service buttons both open customer service. While detailBean is null the status is null,
    // so no branch matches and the tap does nothing.
    override fun onClick(v: View) {
        when (v.id) {
            tv_ok.id, tv_bottom_ok.id -> {
                when (detailBean?.status) {
                    TYPE_UN_PAY -> {
                        Logger.e("Test", "立即支付")
                        // After the countdown has expired the form is not opened; the user is told
                        // to order again instead.
                        if (canPay) {
                            val consultant = detailBean!!.consultant!!
                            // The display name is the first character of truename plus the teacher
                            // suffix. A null or empty truename leaves it empty.
                            var name: String = ""
                            consultant.truename?.also {
                                if (it.isNotEmpty()) {
                                    name = "${it[0]}老师"
                                }
                            }

                            AspirationFormActivity.toAspirationFormActivity(
                                this,
                                consultant.consultant_id,
                                name, oid_no = detailBean!!.oid_no
                            )
                        } else {
                            showMessage("已超过支付时间, 请重新下单!")
                        }
                    }
                    TYPE_PAY -> {
                        Logger.e("Test", "在线沟通")
                        val consultant = detailBean!!.consultant
                        // The chat opens only when a consultant id is present and also receives
                        // the order id. Otherwise a short toast reports that the consultant failed
                        // to load.
                        if (consultant?.consultant_id != null) {
                            var name: String = ""
                            consultant.truename?.also {
                                if (it.isNotEmpty()) {
                                    name = "${it[0]}老师"
                                }
                            }

                            OnlineServiceActivity.toContactConsultant(
                                this,
                                name, consultant.consultant_id!!, detailBean!!.id!!
                            )
                        } else {
                            Toast.makeText(this, "咨询师信息加载失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // The comment screen opens in editable mode for this order. Its RESULT_OK
                    // triggers a reload in onActivityResult.
                    TYPE_FINISH -> {
                        Logger.e("Test", "去评价")
                        if (detailBean?.id == null) {
                            showMessage("订单不存在")
                            return
                        }
                        val intent = Intent(this, WriteCommentActivity::class.java)
                        intent.putExtra(WriteCommentActivity.PARAM_STATE_EDITABLE, true)
                        intent.putExtra(WriteCommentActivity.PARAM_ORDER_ID, detailBean!!.id)
                        startActivityForResult(intent, REQUEST_CODE_ORDER_OPRATION)
                    }
                    // Rebuying opens the report screen without closing this page.
                    TYPE_CANCEL -> {
                        Logger.e("Test", "再次购买")
                        startActivity(Intent(this, AspirationReportActivity::class.java))
                    }
                }
            }
            tv_customer_service.id, tv_bottom_service.id -> {
                startActivity(Intent(this, CustomerServiceActivity::class.java))
            }
            // The bottom cancel button's meaning also follows the status: it cancels an unpaid
            // order and deletes a cancelled one, each behind a confirm dialog.
            tv_bottom_cancel.id -> {
                when (detailBean?.status) {
                    TYPE_UN_PAY -> {
                        Logger.e("Test", "取消订单")
                        // The presenter is called only when the dialog is confirmed. Success comes
                        // back through cancelOrderSuccess.
                        CommonTipsDialog(
                            "提示",
                            "是否取消订单",
                            _submitTxt = "确定",
                            _cancelTxt = "取消"
                        ).also {
                            it.setListener { confirmed ->
                                if (confirmed) {
                                    presenter?.cancelOrder(orderId)
                                }
                            }
                        }.show(supportFragmentManager,"")
                    }
                    TYPE_PAY, TYPE_FINISH -> {
                        Logger.e("Test", "退款")
                    }
                    TYPE_CANCEL -> {
                        Logger.e("Test", "删除订单")
                        // Success comes back through deleteOrderSuccess, which closes this page.
                        CommonTipsDialog(
                            "提示",
                            "是否删除订单",
                            _submitTxt = "删除",
                            _cancelTxt = "取消"
                        ).also {
                            it.setListener { confirmed ->
                                if (confirmed) {
                                    presenter?.deleteOrder(orderId)
                                }
                            }
                        }.show(supportFragmentManager,"")
                    }
                }
            }
        }
    }

    // Called by the presenter with the loaded order. It stores the order for the click handlers,
    // then sets the status text, icon, tip and the buttons' text, background and visibility for
    // that status. A status outside the four codes only updates detailBean.
    override fun getOrderDetail(bean: OrderDetailBean) {
        this.detailBean = bean
        when (bean.status) {
            TYPE_UN_PAY -> {
                tv_statu.text = "待付款"
                iv_status.setImageResource(R.drawable.ic_order_unpay)
                tv_time.setViewVisibilityV_G(true)
                // A reload after expiry skips the countdown, so the time label keeps its zero
                // text. A null exp becomes 0.0, which gives a zero-length countdown.
                if (canPay) {
                    openCountTimer(detailBean?.exp?.toDouble() ?: 0.0)
                }
                tv_order_tip.text = "后自动关闭订单，请尽快付款！"
                tv_ok.text = "立即支付"
                tv_ok.setBackgroundResource(R.drawable.bg_arc_ff5555)
                tv_customer_service.setViewVisibilityV_G(true)
                tv_bottom_cancel.text = "取消订单"
                tv_bottom_cancel.setViewVisibilityV_G(true)
                tv_bottom_ok.setViewVisibilityV_G(true)
                tv_bottom_service.setViewVisibilityV_G(false)

                // The null check stops repeated loads from registering a second receiver.
                if (wxReceiver == null) registerWxPayResult()
            }
            // The paid and finished states hide the countdown and the bottom cancel and confirm
            // buttons, showing only the bottom service button.
            TYPE_PAY -> {
                tv_statu.text = "已付款"
                iv_status.setImageResource(R.drawable.ic_order_payed)
                tv_time.setViewVisibilityV_G(false)
                tv_order_tip.text = "点击在线沟通，老师会尽快回复，请耐心等待！"
                tv_ok.text = "在线沟通"
                tv_ok.setBackgroundResource(R.drawable.bg_arc_3c7cfc)
                tv_customer_service.setViewVisibilityV_G(false)
                tv_bottom_cancel.text = "退款"
                tv_bottom_cancel.setViewVisibilityV_G(false)
                tv_bottom_ok.setViewVisibilityV_G(false)
                tv_bottom_service.setViewVisibilityV_G(true)
            }
            TYPE_FINISH -> {
                tv_statu.text = "已完成"
                tv_time.setViewVisibilityV_G(false)
                iv_status.setImageResource(R.drawable.ic_order_finish)
                tv_order_tip.text = "订单已完成，感谢您的支持！"
                tv_ok.text = "去评价"
                tv_ok.setBackgroundResource(R.drawable.bg_arc_3c7cfc)
                tv_customer_service.setViewVisibilityV_G(false)
                tv_bottom_cancel.text = "退款"
                tv_bottom_cancel.setViewVisibilityV_G(false)
                tv_bottom_ok.setViewVisibilityV_G(false)
                tv_bottom_service.setViewVisibilityV_G(true)
            }
            TYPE_CANCEL -> {
                tv_statu.text = "已取消"
                iv_status.setImageResource(R.drawable.ic_order_cancel)
                tv_time.setViewVisibilityV_G(false)
                tv_order_tip.text = "订单已取消。"
                tv_ok.text = "再次购买"
                tv_ok.setBackgroundResource(R.drawable.bg_arc_3c7cfc)
                tv_customer_service.setViewVisibilityV_G(false)
                tv_bottom_cancel.text = "删除订单"
                tv_bottom_cancel.setViewVisibilityV_G(true)
                tv_bottom_ok.setViewVisibilityV_G(false)
                tv_bottom_service.setViewVisibilityV_G(false)
            }
        }
    }

    // Any list may be null. Each adapter is handed its list as is, replacing what it showed.
    override fun getDetailItem(
        teacherList: ArrayList<OrderDetailItemBean>?,
        personInfoList: ArrayList<OrderDetailItemBean>?,
        orderInfoList: ArrayList<OrderDetailItemBean>?
    ) {
        teacherInfoAdapter.replaceAllData(teacherList)
        personInfoAdapter.replaceAllData(personInfoList)
        orderInfoAdapter.replaceAllData(orderInfoList)
    }

    // Marks the result for the caller and reloads, so the page redraws in the cancelled state.
    override fun cancelOrderSuccess() {
        setResult(RESULT_OK)
        // A cancelled order has no payment time left to count down.
        countTimer?.cancel()
        loadDeatil()
    }

    // The order no longer exists, so the page tells the caller and closes.
    override fun deleteOrderSuccess() {
        setResult(RESULT_OK)
        finish()
    }

    // Listens for broadcasts with WxResultReceiver's pay-result action. Only a result equal to
    // true closes the page with RESULT_OK; false or null is just logged and the page stays.
    private fun registerWxPayResult() {
        wxReceiver = WxResultReceiver()
        val filter =
            IntentFilter(WxResultReceiver.WX_ACTION_PAY_RESULT)
        wxReceiver?.setWxPayResultListener {
            Log.e(
                "Test",
                "##############################ui线程更新wx支付信息##########################...$it"
            )
            if (it == true) {
                setResult(RESULT_OK)
                finish()
            }
        }
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        registerReceiver(wxReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    // Only the comment screen uses this request code. When it returns RESULT_OK, the change is
    // passed on to the caller and the order is reloaded.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_ORDER_OPRATION && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            loadDeatil()
        }
    }

    // The layout whose views the synthetic import binds by id.
    override fun getLayoutID(): Int {
        return R.layout.activity_mine_order_detail
    }

}
