/*
 * Loads the customer service record for CustomerServiceActivity and publishes either the record on
 * serviceData or a message on error.
 */
package com.galdetia.dracarys_android.ui.volunteer_report.customer_service

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.CustomerServiceBean
import com.galdetia.dracarys_android.net.CallBackImp

import org.json.JSONArray

class ServiceViewModel : ViewModel(){
    val serviceData = MutableLiveData<CustomerServiceBean>()
    val error = MutableLiveData<String>()

    fun loadServiceInfo(lifecyle: Lifecycle){
        HttpProxy.getProxy()?.getNoParams(HttpUrl.URL_AMBITION_GM, object : CallBackImp<JSONArray>(){
            override fun onSuccess(result: JSONArray?) {
                // Only the first array element is used; a null or empty array is reported as a
                // load failure rather than leaving serviceData unset.
                if (result != null && result.length() > 0){
                    serviceData.value = Gson().fromJson(result.get(0).toString(), CustomerServiceBean::class.java)
                }else{
                    error.value = "客服信息加载失败"
                }
            }
            override fun onFail(msg: String?) {
                // A null failure message becomes an empty string, so observers always receive a
                // non-null value.
                error.value = msg ?: ""
            }

        }, object : TypeReference<JSONArray>(){}.type, lifecyle)
    }
}
