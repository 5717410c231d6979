/*
 * Fetches consultants and cities over HTTP for the UI. loadConsultant sends optional city and name
 * filters and publishes the parsed list on consultantList. getCity stores the cities in cityList
 * and appends each merger_name to cityStrList. A failure in either request puts its message, or an
 * empty string, on error, so callers observe the LiveData instead of reading return values.
 */
package com.galdetia.dracarys_android.ui.volunteer_report

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.CityBean
import com.galdetia.dracarys_android.bean.ConsultantBean
import com.galdetia.dracarys_android.net.CallBackImp

import org.json.JSONArray
import org.json.JSONObject

class AspirationViewModel : ViewModel() {
    /**
     * Starts with one fixed entry, so after one getCity call cityStrList[i] matches cityList[i -
     * 1].
     */
    val cityStrList : ArrayList<String> = arrayListOf("全国")
    private var errorData : MutableLiveData<String>? = null
    private var consultantListData : MutableLiveData<ArrayList<ConsultantBean>>? = null

    /**
     * Created on first read and reused after that, so all observers share one instance.
     */
    public val consultantList : MutableLiveData<ArrayList<ConsultantBean>>
    get() {
        if (consultantListData == null){consultantListData = MutableLiveData()}
        return consultantListData!!
    }

    public val error : MutableLiveData<String>
    get() {
        if (errorData == null){ errorData = MutableLiveData() }
        return errorData!!
    }

    public var selCityId : Int? = null

    public var cityList : ArrayList<CityBean?>? = null
        private set

    fun loadConsultant(lifcycler : Lifecycle,city_id : Int? = null, keyword : String? = null){
        val param = HashMap<String,Any>()
        // A null city_id, or a null or empty keyword, leaves that key out, so calling with no
        // arguments requests the unfiltered list.
        if (city_id != null){
            param["city_id"] = city_id
        }
        if (!keyword.isNullOrEmpty()){
            param["truename"] = keyword
        }
        HttpProxy.getProxy()?.get(HttpUrl.URL_AMBITION_CONSULTANT, param, object: CallBackImp<JSONObject>(){
            override fun onSuccess(result: JSONObject?) {
                // A null result becomes the string "null", which Gson parses to null, so observers
                // then receive a null list.
                consultantList.value = Gson().fromJson(result?.getJSONArray("list").toString(), object : TypeToken<ArrayList<ConsultantBean>>(){}.type)
            }
            override fun onFail(msg: String?) {
                error.value = msg ?: ""
            }
        }, object : TypeReference<JSONObject>(){}.type, lifcycler)
    }

    fun getCity(lifcycler: Lifecycle){
        HttpProxy.getProxy()?.getNoParams(HttpUrl.URL_AMBITION_PROVINCE, object : CallBackImp<JSONArray>(){
            override fun onSuccess(result: JSONArray?) {
               cityList = Gson().fromJson(result.toString(),object : TypeToken<ArrayList<CityBean>>(){}.type)
                // Null entries or null names add an empty string, and each further call appends
                // the names again after the existing ones.
                cityList?.forEach {
                    cityStrList?.add(it?.merger_name ?: "")
                }
            }

            override fun onFail(msg: String?) {
                error.value = msg ?: ""
            }

        }, object : TypeReference<JSONArray>(){}.type, lifcycler)
    }
}
