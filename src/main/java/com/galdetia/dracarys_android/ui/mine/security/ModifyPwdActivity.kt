/*
 * Changes the login password. The phone field is prefilled from UserManager's current user. A code
 * is requested with purpose "reset", and submit passes the phone, code, password and repeated
 * password to modifyPwd. Countdown handling matches the bind-mobile screen. On success the screen
 * only finishes and sets no result.
 */
package com.galdetia.dracarys_android.ui.mine.security

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.net.UserManager
import com.galdetia.commonlib.utils.CountDownTimerUtils
import com.galdetia.dracarys_android.R

class ModifyPwdActivity
    : BasePActivity<SecurityPresenter, SecurityContract.ISecurityView>()
    , SecurityContract.ModifyLoginView {
    override fun getLayoutID(): Int = R.layout.activity_modify_pwd

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NavigationStyleBar>(R.id.view_nav).setTitle("修改登录密码")

        // Sixty-second countdown with one-second ticks; the later !! uses depend on this line
        // having run.
        countUtil = CountDownTimerUtils(findViewById<TextView>(R.id.tv_send_code)
            , 1000*60L
            , 1000L)

        val userInfo = UserManager.getInstance().getUser()
        // With no current user the field stays as laid out; a null mobile becomes an empty string.
        if (userInfo != null) {
            findViewById<EditText>(R.id.et_phone).setText(userInfo.mobile?:"")
        }
    }

    override fun bindListener() {
        findViewById<TextView>(R.id.tv_send_code).setOnClickListener {
            // Disabled before the request so a second tap cannot send again while waiting.
            findViewById<TextView>(R.id.tv_send_code).isEnabled = false
            getPresenter()?.sendCode(
                findViewById<EditText>(R.id.et_phone).text.toString()
                , "reset")
        }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            // Both password entries are passed as typed; this activity does no comparison of its
            // own.
            getPresenter()?.modifyPwd(
                findViewById<EditText>(R.id.et_phone).text.toString()
                ,  findViewById<EditText>(R.id.et_code).text.toString()
                ,  findViewById<EditText>(R.id.et_pwd).text.toString()
                ,  findViewById<EditText>(R.id.et_repwd).text.toString()
            )
        }
    }

    override fun modifySuccess() {
        // No result is set, which matches AccountSecurityActivity starting this screen without
        // expecting one.
        finish()
    }

    override fun sendCodeSuccess() {
        countUtil!!.start()
    }

    override fun sendCodeFail() {
        findViewById<TextView>(R.id.tv_send_code).isEnabled = true
        countUtil!!.cancel()
        // cancel stops the ticks, then onFinish is called directly to restore the button's end
        // state.
        countUtil!!.onFinish()
    }

    var countUtil: CountDownTimerUtils?= null

    override fun onDestroy() {
        super.onDestroy()
        countUtil!!.cancel()
        // Ends the countdown on teardown so it does not keep updating the button.
        countUtil!!.onFinish()
    }
}
