/*
 * Binds a mobile number to the account. Tapping send code disables the button and asks the
 * presenter for a code with purpose "bind". sendCodeSuccess starts a countdown on that button, and
 * sendCodeFail re-enables it and ends the countdown. Submit passes the phone and code to
 * bindMobile. On bindSuccess the screen returns RESULT_OK, which AccountSecurityActivity uses to
 * reload.
 */
package com.galdetia.dracarys_android.ui.mine.security

import android.app.Activity
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.utils.CountDownTimerUtils
import com.galdetia.dracarys_android.R

class BindMobileActivity
    : BasePActivity<SecurityPresenter, SecurityContract.ISecurityView>()
    , SecurityContract.BindMobileView {
    override fun getLayoutID(): Int = R.layout.activity_bind_mobile

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NavigationStyleBar>(R.id.view_nav).setTitle("绑定手机号")

        // Sixty seconds in total with one-second ticks. Because it is created here, the later !!
        // uses assume initView has already run.
        countUtil = CountDownTimerUtils(findViewById<TextView>(R.id.tv_send_code)
            , 1000*60L
            , 1000L)
    }

    override fun bindListener() {
        findViewById<TextView>(R.id.tv_send_code).setOnClickListener {
            // Disabled before the request so repeated taps cannot send again while a reply is
            // pending.
            findViewById<TextView>(R.id.tv_send_code).isEnabled = false
            getPresenter()?.sendCode(
                findViewById<EditText>(R.id.et_phone).text.toString()
                , "bind")
        }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            getPresenter()?.bindMobile(
                findViewById<EditText>(R.id.et_phone).text.toString()
                ,  findViewById<EditText>(R.id.et_code).text.toString())
        }
    }

    override fun bindSuccess() {
        // RESULT_OK is what makes the calling screen reload user info.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun sendCodeSuccess() {
        countUtil!!.start()
    }

    override fun sendCodeFail() {
        findViewById<TextView>(R.id.tv_send_code).isEnabled = true
        countUtil!!.cancel()
        // onFinish is called explicitly after cancel to run the timer's end-of-countdown handling.
        countUtil!!.onFinish()
    }

    var countUtil: CountDownTimerUtils?= null

    override fun onDestroy() {
        super.onDestroy()
        // Stops any running countdown so it does not tick on a destroyed screen.
        countUtil!!.cancel()
        countUtil!!.onFinish()
    }

}
