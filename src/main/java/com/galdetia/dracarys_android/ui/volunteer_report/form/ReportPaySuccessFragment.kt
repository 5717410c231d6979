/*
 * Lets the user open an online chat with their consultant on the payment success screen.
 * Consultant and order data come from an AspirationFormViewModel shared with the hosting activity,
 * and the contact button checks both before it launches the chat.
 */
package com.galdetia.dracarys_android.ui.volunteer_report.form

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import com.galdetia.chatmodule.OnlineServiceActivity
import com.galdetia.commonlib.base.BaseFragment
import com.galdetia.dracarys_android.R

class ReportPaySuccessFragment : BaseFragment() {

    /**
     * Scoped to the activity, so it holds what earlier form steps stored.
     */
    val VM: AspirationFormViewModel by activityViewModels()


    override fun getLayoutId(): Int {
        return R.layout.fragment_report_pay_success
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun bindListener() {
        requireView().findViewById<TextView>(R.id.tv_online_contact).setOnClickListener {
            // A null or -1 consultant id, or a missing order_id, shows a toast and launches
            // nothing.
            if (VM.consultant_id==null||VM.consultant_id==-1){
                Toast.makeText(this.requireContext(),"咨询师信息加载失败", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (VM.orderNoData?.value?.get("order_id")==null){
                Toast.makeText(this.requireContext(),"订单信息加载失败", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The order id goes through its string form, so a Double 123.0 becomes "123.0", then
            // 123.0, then 123. A non-empty name becomes its first character plus the 老师 suffix.
            OnlineServiceActivity.toContactConsultant(
                this.requireContext(),
                if (VM.consultant_name.isNullOrEmpty()) "" else "${VM.consultant_name!![0]}老师",
                VM.consultant_id!!,
                VM.orderNoData?.value?.get("order_id")!!.toString().toDouble().toInt()
            )
        }
    }

}
