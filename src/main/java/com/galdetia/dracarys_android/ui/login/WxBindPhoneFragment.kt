/*
 * Binds a phone number to the account whose unionid comes in the fragment arguments. The send-code
 * button asks the presenter for a code and shows a 60-second countdown, and submit sends the
 * unionid, phone, code and the stored login type to bindMobile. The presenter reports back through
 * sendCodeSuccess, sendCodeFail and bindSuccess, and a successful bind moves on to the
 * personal-info screen. initView must run before any of these callbacks, because it creates
 * countUtil and the callbacks unwrap it with !!.
 */
package com.galdetia.dracarys_android.ui.login

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import androidx.navigation.Navigation

import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.utils.CountDownTimerUtils
import com.galdetia.commonlib.utils.IoUtils
import com.galdetia.commonlib.utils.SystemUi
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.LoginWayItemBean

class WxBindPhoneFragment : BasePFragment<LoginPresenter, ContractView.ILogin>()
    , ContractView.WxBindPhoneView{

    /**
     * Stays empty when the arguments carry no "unionid", and is then passed to bindMobile as it
     * is.
     */
    var unionid: String = ""
    var countUtil: CountDownTimerUtils? = null

    override fun initView(savedInstanceState: Bundle?) {
        val navStyle = requireView().findViewById<NavigationStyleBar>(R.id.view_nav)
        navStyle.setTitle("绑定手机号")
        arguments?.let {
            unionid = it.getString("unionid")?:""
        }
        // Counts down 60 seconds, ticking once a second, on the send-code TextView; nothing starts
        // it until sendCodeSuccess.
        countUtil = CountDownTimerUtils(requireView().findViewById(R.id.tv_send_code), 60 * 1000L, 1000L)
    }

    override fun bindListener() {
        requireView().findViewById<TextView>(R.id.tv_send_code).setOnClickListener {
            // Disabled at once so repeated taps cannot send more requests while one is pending;
            // sendCodeFail enables it again.
            requireView().findViewById<TextView>(R.id.tv_send_code).isEnabled = false
            presenter?.sendCode(requireView().findViewById<EditText>(R.id.et_phone).text.toString(),"bind")
        }

        requireView().findViewById<TextView>(R.id.tv_submit).setOnClickListener {v->
            SystemUi.hideKeyBoard(v)
            // Reads the login way that SelectLoginWayFragment saved under the same key; when
            // nothing is stored, the type description passed on is null.
            val loginWay = IoUtils.getInstance().getParcelable(IoUtils.KEY_LOGIN_WAY,LoginWayItemBean::class.java)
            presenter?.bindMobile(unionid,
                requireView().findViewById<EditText>(R.id.et_phone).text.toString(),
                requireView().findViewById<EditText>(R.id.et_code).text.toString(),
                loginWay?.loginType?.typeDesc

            )
        }
    }

    override fun bindSuccess() {
        // Navigation happens only when rootView is non-null; otherwise a successful bind leaves
        // the screen where it is.
        rootView?.let {
            Navigation.findNavController(it).navigate(R.id.action_wxBindPhoneFragment_to_writePersonInfoFragment)
        }
    }

    override fun sendCodeSuccess() {
        countUtil!!.start()
    }

    override fun sendCodeFail() {
        requireView().findViewById<TextView>(R.id.tv_send_code).isEnabled = true
        // Stops the ticking and then runs the finish handling straight away, the same pair of
        // calls used in onDestroy.
        countUtil!!.cancel()
        countUtil!!.onFinish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends any running countdown when the fragment is destroyed.
        countUtil!!.cancel()
        countUtil!!.onFinish()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_wx_bind_phone
    }
}
