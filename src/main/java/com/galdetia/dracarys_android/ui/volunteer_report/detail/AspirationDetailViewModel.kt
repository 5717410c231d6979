/*
 * Fetches a consultant's detail and checks whether an order already exists, publishing results
 * through three LiveData fields. Each public getter creates its backing field on first access, so
 * the activity can observe before any request runs. Both requests send failures to the same error
 * LiveData and pass the caller's Lifecycle on to HttpProxy. If getProxy returns null, the safe
 * call skips the request and no value is posted.
 */
package com.galdetia.dracarys_android.ui.volunteer_report.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.ConsultantBean
import com.galdetia.dracarys_android.net.CallBackImp
import org.json.JSONObject

class AspirationDetailViewModel : ViewModel() {

    private var _consultantDetailData: MutableLiveData<ConsultantBean>? = null
    private var _error: MutableLiveData<String>? = null
    private var _checkIsExistResultData: MutableLiveData<HashMap<String, Any>>? = null

    /**
     * Creates the backing field lazily and returns it, so it is non-null from then on; the other
     * two getters work the same way.
     */
    val consultantDetailData: MutableLiveData<ConsultantBean>
        get() {
            if (_consultantDetailData == null) {
                _consultantDetailData = MutableLiveData()
            }
            return _consultantDetailData!!
        }

    val checkIsExistResultData: MutableLiveData<HashMap<String, Any>>
        get() {
            if (_checkIsExistResultData == null) {
                _checkIsExistResultData = MutableLiveData()
            }
            return _checkIsExistResultData!!
        }

    val error: MutableLiveData<String>
        get() {
            if (_error == null) {
                _error = MutableLiveData()
            }
            return _error!!
        }

    fun loadConsultantDetail(id :Int,lifcycler : Lifecycle){
        // Appends the id as a path segment, so id 42 requests the consultant URL followed by
        // "/42".
        HttpProxy.getProxy()
            ?.getNoParams(
                HttpUrl.URL_AMBITION_CONSULTANT + "/" + id,
                object : CallBackImp<JSONObject>() {
                    override fun onSuccess(result: JSONObject?) {
                        // If result is null, fromJson receives null and returns null, so observers
                        // can be handed null.
                        consultantDetailData.value = Gson().fromJson(result?.toString(), ConsultantBean::class.java)
                    }

                    override fun onFail(msg: String?) {
                        // A null message is posted as an empty string, so the value itself is
                        // never null.
                        error.value = msg ?: ""
                    }

                },
                object : TypeReference<JSONObject>(){}.getType(),
                lifcycler
            )
    }

    fun checkOrderIsExist(consultant_id : Int,service_id : Int,lifecycle : Lifecycle){
        HttpProxy.getProxy()?.post(
            HttpUrl.URL_AMBITION_CHECK_ORDERSTATU,
            hashMapOf<String,Any>(
                "consultant_id" to consultant_id,
                "service_id" to service_id
            ),
            object : CallBackImp<JSONObject>(){
                override fun onSuccess(result: JSONObject?) {
                    // Gson parses into a raw HashMap where numbers become Double, so service_id is
                    // overwritten with the Int argument that the activity casts to Int.
                    val map = Gson().fromJson(result?.toString(), HashMap::class.java) as HashMap<String, Any>?
                    map?.set("service_id",service_id)
                    // If result is null, map is null, and the activity's observer ignores a null
                    // value.
                    checkIsExistResultData.value = map
                }

                override fun onFail(msg: String?) {
                    // Shares the error channel with loadConsultantDetail, so an observer cannot
                    // tell which request failed.
                    error.value = msg ?: ""
                }

            },
            object : TypeReference<JSONObject>(){}.getType(),
            lifecycle
        )
    }
}
