/*
 * Base callback that answers a re-login signal by opening the login screen from the application
 * context, leaving the other callback methods to subclasses.
 */
package com.galdetia.dracarys_android.net

import android.content.Intent
import com.galdetia.commonlib.net.ICallBack
import com.galdetia.commonlib.utils.ApplicationHolder
import com.galdetia.dracarys_android.ui.login.LoginActivity

abstract class CallBackImp<T> : ICallBack<T>() {
    override fun onReLogin() {
        // 从Application启动Activity需要新任务栈
        ApplicationHolder.getmApplication()
            .startActivity(Intent(ApplicationHolder.getmApplication(),LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
