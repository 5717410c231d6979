/*
 * Runs the payment step of a report order. It reads the order number from its arguments, asks the
 * activity-scoped AspirationFormViewModel for pay info, then shows the price and a countdown to
 * the payment deadline. Tapping pay requests a prepay for the chosen channel. Non-empty prepay
 * data is handed to WxManager, and a receiver registered in initView turns a successful WeChat
 * result into an order status check. A true creation status advances the form to step 2. A false
 * status or an expired countdown shows OrderFailDialog. The timer and receiver are released in
 * onDestroyView.
 */
package com.galdetia.dracarys_android.ui.volunteer_report.form

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.activityViewModels

import com.galdetia.commonlib.base.BaseFragment
import com.galdetia.commonlib.utils.DateUtils
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.wxutils.WxManager
import com.galdetia.dracarys_android.wxutils.WxResultReceiver
import com.galdetia.dracarys_android.ui.volunteer_report.AspirationReportActivity

class ReportOrderFragment : BaseFragment() {
    var orderNo: String? = null
    /**
     * The model is shared with the host activity, so its LiveData may already hold values from
     * earlier steps when observers attach.
     */
    val VM: AspirationFormViewModel by activityViewModels()

    override fun getLayoutId(): Int {
        return R.layout.fragment_report_order
    }

    override fun initView(state: Bundle?) {
        // A missing argument becomes "", so the check below catches both cases. In that case
        // neither the pay info request nor the receiver registration happens.
        orderNo = arguments?.getString(PARAM_ORD_ID) ?: ""
        if (orderNo.isNullOrEmpty()) {
            Toast.makeText(requireContext(), "订单不存在！", Toast.LENGTH_SHORT).show()
            return
        }

        VM?.getPayInfo(orderNo!!, lifecycle)
        registerWxPayResult()
    }

    var countTimer: CountDownTimer? = null

    fun openCountTimer(exp: Double) {
        // A second pay-info emission replaces the running timer, so two timers never write the
        // same label.
        countTimer?.cancel()
        // exp is in seconds, and 3600 or more selects the hour format for the final text. For
        // example, exp = 5400 runs 5,400,000 ms with one tick per second and ends with "00:00:00".
        val hasHour = exp >= 3600
        countTimer = object : CountDownTimer((1000 * exp).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                requireView().findViewById<TextView>(R.id.tv_pay_time)?.text =
                    DateUtils.timeToStr(exp, millisUntilFinished)
            }

            override fun onFinish() {
                requireView().findViewById<TextView>(R.id.tv_pay_time)?.text =
                    if (hasHour) "00:00:00" else "00:00"

                // The back-to-list exit only finishes the activity. The close exit first restarts
                // AspirationReportActivity and then finishes this one.
                OrderFailDialog(
                    tolistener = {
                        requireActivity().finish()
                    },
                    closeListener = {
                        startActivity(
                            Intent(
                                requireContext(),
                                AspirationReportActivity::class.java
                            )
                        )
                        requireActivity().finish()
                    }
                ).also {
                    // The countdown may end while the user pays in WeChat, after state is saved.
                    childFragmentManager.beginTransaction().add(it, "").commitAllowingStateLoss()
                }
            }

        }
        countTimer?.start()
    }


    override fun bindListener() {
        VM?.orderNoData?.observe(this) {
            // Only the pay info holds "exp"; the form's answer (replayed here first) is skipped.
            val duration = it["exp"] as? Double ?: return@observe
            requireView().findViewById<TextView>(R.id.tv_pay_mony)
                .setText("￥${it["price"]}")

            openCountTimer(duration)
        }

        // Empty or null prepay data is ignored.
        VM?.preOrderInfoData?.observe(this) {
            if (it.isNullOrEmpty()) return@observe

            WxManager.getInstance().takeWxPayAuthorized(it)
        }

        VM?.orderCreateStatu?.observe(this) {
            if (it) VM?.changeStepState(2)
            else {
                // Unlike the timer path, this uses the normal show() commit.
                OrderFailDialog(
                    tolistener = {
                        requireActivity().finish()
                    },
                    closeListener = {
                        startActivity(
                            Intent(
                                requireContext(),
                                AspirationReportActivity::class.java
                            )
                        )
                        requireActivity().finish()
                    }
                ).show(childFragmentManager, "")
            }
        }

        requireView().findViewById<TextView>(R.id.tv_pay).setOnClickListener {
            if (orderNo == null) return@setOnClickListener
            // The channel comes from the checked radio button. With nothing checked, the id
            // matches neither button and the channel passed is null.
            VM?.prePayOrder(orderNo!!, when (requireView()
                .findViewById<RadioGroup>(R.id.rg).checkedRadioButtonId) {
                requireView().findViewById<RadioButton>(R.id.rb_zfb).id -> {
                    "alipay"
                }
                requireView().findViewById<RadioButton>(R.id.rb_wx).id -> {
                    "wechat"
                }
                else -> {
                    null
                }
            }, lifecycle)
        }

    }

    var wxReceiver: WxResultReceiver? = null
    private fun registerWxPayResult() {
        wxReceiver = WxResultReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(WxResultReceiver.WX_ACTION_PAY_RESULT)

        wxReceiver?.setWxPayResultListener {
            Log.e("Test", "##############################ui线程更新wx支付信息##########################..." + it)
            // Only a true result triggers the status check. False or null results are ignored.
            if (it == true) {
                orderNo?.let { VM?.checkOrderStatu(it, lifecycle) }
            }
        }
        // The not-exported flag keeps this receiver from getting broadcasts sent by other apps.
        requireContext().registerReceiver(wxReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroyView() {
        countTimer?.cancel()
        countTimer = null

        // The receiver is unregistered only if initView got far enough to register it.
        wxReceiver?.let { requireContext().unregisterReceiver(it) }
        super.onDestroyView()
    }

    companion object {
        val PARAM_ORD_ID = "param_ord_id"
        /**
         * Storing the order number in the arguments lets it be restored when the fragment is
         * recreated.
         */
        fun newInstance(orderNo: String): ReportOrderFragment {
            val fragment = ReportOrderFragment()
            val bundle = Bundle().apply {
                putString(PARAM_ORD_ID, orderNo)
            }
            fragment.arguments = bundle
            return fragment
        }

    }
}
