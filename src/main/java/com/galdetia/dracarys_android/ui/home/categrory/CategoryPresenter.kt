/*
 * Asks the server whether the logged-in account has bound students, through HttpProxy and the bind
 * URL. It reports the answer to CategoryView as true when the bind_user array is non-empty.
 */
package com.galdetia.dracarys_android.ui.home.categrory

import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.ICallBack
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.commonlib.utils.Logger
import org.json.JSONObject

class CategoryPresenter : BasePresenter<CategoryView>() {

    fun queryBindStatus() {
        HttpProxy.getProxy()?.getNoParams<JSONObject>(HttpUrl.URL_LOGIN_BIND_STU, object : ICallBack<JSONObject>() {
            override fun onSuccess(result: JSONObject?) {
                // A null result, or one without bind_user, ends here and never calls the view.
                if (result == null){
                    return
                }
                if (result.has("bind_user")){
                    val userArray = result.getJSONArray("bind_user")
                    // For example, an empty array gives false and an array with one entry gives
                    // true.
                    view()?.hasBindAccount(userArray.length()>0)
                }
            }

            override fun onFail(msg: String?) {
                // On failure the error is only logged and the view is not notified.
                Logger.e("Test", "get_bind_info..." + msg)
            }
        }, object : TypeReference<JSONObject>() {}.type, view()?.getLifeCycycle())
    }
}
