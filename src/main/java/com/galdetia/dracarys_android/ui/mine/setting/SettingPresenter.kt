/*
 * Sends the logout and version requests for the settings screen and reports back through
 * SettingView. Logout errors go to the view as messages, while version-check errors are toasted
 * directly.
 */
package com.galdetia.dracarys_android.ui.mine.setting

import com.google.gson.Gson
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.downloader.UpdateInfo
import com.galdetia.commonlib.downloader.VersionManager
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.ICallBack
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.commonlib.utils.AppManagerUtils
import com.galdetia.commonlib.widget.toast.ToastUtil
import com.galdetia.dracarys_android.net.CallBackImp
import org.json.JSONObject

class SettingPresenter : BasePresenter<SettingView>() {

    fun loginOut() {
        HttpProxy.getProxy()?.postNoParams(HttpUrl.URL_LOGIN_OUT,
            object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    // Local user data is cleared before the view is told, so the view's follow-up
                    // runs after the data is gone.
                    AppManagerUtils.clearUserData()
                    view()?.loginOutSuccess()
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(msg ?: "")
                }

            }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle
        )
    }

    fun checkUpdate() {
        HttpProxy.getProxy()?.getNoParams(HttpUrl.URL_APP_VERSION,
            object : ICallBack<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    val gson = Gson()
                    // A null result becomes the text "null", which Gson parses to null. The check
                    // below then fails and shows the failure toast.
                    val updateInfo = gson.fromJson(result.toString(), UpdateInfo::class.java)
                    val downloadUrl = updateInfo?.update_url ?: ""
                    val versionCode = updateInfo?.version_code

                    if (downloadUrl.isEmpty() || versionCode == null) {
                        ToastUtil.showText("获取版本信息失败")
                        return
                    }
                    // Gives true only when the server's version code is greater than the local
                    // one. For example, local 12 and server 13 give true, while 13 and 13 give
                    // false.
                    view()?.checkUpdateResult(VersionManager.vcode < versionCode)
                }

                override fun onFail(msg: String?) {
                    ToastUtil.showText(msg ?: "获取版本信息失败")
                }

            }, object : TypeReference<JSONObject>() {}.type, view()?.lifeCycycle
        )
    }


}
