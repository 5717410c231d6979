/*
 * ViewModel behind a form page that lays out the form items, checks the entered values, and makes
 * the network calls for submitting the form, paying and loading cities. Each result is published
 * through a LiveData that the screen observes. The form items go to infoItemData and
 * infoOtherItemData, and the validation outcome goes to canSubmitData. orderNoData is filled by
 * submitInfo and getPayInfo, preOrderInfoData by prePayOrder, and orderCreateStatu by
 * checkOrderStatu. Every validation or request failure writes its message to the one shared error
 * LiveData. The network calls take the caller's Lifecycle, which HttpProxy receives with each
 * request.
 */
package com.galdetia.dracarys_android.ui.volunteer_report.form

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.CityBean
import com.galdetia.dracarys_android.bean.FormItemBean
import com.galdetia.dracarys_android.bean.FormItemId
import com.galdetia.dracarys_android.bean.ItemType
import com.galdetia.dracarys_android.net.CallBackImp
import org.json.JSONArray
import org.json.JSONObject

class AspirationFormViewModel : ViewModel() {
    /**
     * consultant_id and service_id are set from outside and merged into the validation map by
     * checkCanSubmitInfo; a null value there fails validation.
     */
    var consultant_id: Int? = null
    var service_id: Int? = null
    var consultant_name: String? = null
    /**
     * Each backing field starts as null and is created by its public getter on first read, so
     * every later read returns the same LiveData instance.
     */
    private var infoItemDataBacking: MutableLiveData<ArrayList<FormItemBean>>? = null
    private var infoOtherItemDataBacking:  MutableLiveData<ArrayList<FormItemBean>>? = null
    private var errorBacking: MutableLiveData<String>? = null
    private var preOrderInfoDataBacking: MutableLiveData<String>? = null
    private var orderNoDataBacking: MutableLiveData<HashMap<String,Any?>>? = null
    private var orderCreateStatuBacking:MutableLiveData<Boolean>?=null
    private var canSubmitDataBacking :MutableLiveData<HashMap<String,Any?>>?=null
    private var stepStateBacking :MutableLiveData<HashMap<String,Any?>>?=null
    val infoItemData: MutableLiveData<ArrayList<FormItemBean>>
        get() {
            infoItemDataBacking = infoItemDataBacking ?: MutableLiveData<ArrayList<FormItemBean>>()
            return infoItemDataBacking!!
        }
    val infoOtherItemData: MutableLiveData<ArrayList<FormItemBean>>
        get() {
            infoOtherItemDataBacking = infoOtherItemDataBacking ?: MutableLiveData<ArrayList<FormItemBean>>()
            return infoOtherItemDataBacking!!
        }
    val error: MutableLiveData<String>
        get() {
            errorBacking = errorBacking ?: MutableLiveData<String>()
            return errorBacking!!
        }
    val preOrderInfoData: MutableLiveData<String>
        get() {
            preOrderInfoDataBacking = preOrderInfoDataBacking ?: MutableLiveData<String>()
            return preOrderInfoDataBacking!!
        }
    val orderNoData: MutableLiveData<HashMap<String,Any?>>
        get() {
            orderNoDataBacking = orderNoDataBacking ?: MutableLiveData<HashMap<String,Any?>>()
            return orderNoDataBacking!!
        }
    val orderCreateStatu: MutableLiveData<Boolean>
        get() {
            orderCreateStatuBacking = orderCreateStatuBacking ?: MutableLiveData<Boolean>()
            return orderCreateStatuBacking!!
        }
    /**
     * Unlike the other LiveData, this one starts holding an empty HashMap, so checkCanSubmitInfo's
     * value?.put calls always have a map to write into.
     */
    val canSubmitData: MutableLiveData<HashMap<String,Any?>>
        get() {
            canSubmitDataBacking = canSubmitDataBacking ?: MutableLiveData<HashMap<String,Any?>>(
                HashMap()
            )
            return canSubmitDataBacking!!
        }
    val stepState: MutableLiveData<HashMap<String,Any?>>
        get() {
            stepStateBacking = stepStateBacking ?: MutableLiveData<HashMap<String,Any?>>()
            return stepStateBacking!!
        }
    /**
     * cityList is replaced wholesale by getCity; cityStrList holds one display name per city in
     * the same order, so index i in both lists refers to the same city.
     */
    var cityList: ArrayList<CityBean>? = ArrayList<CityBean>()
        private set
    val cityStrList = ArrayList<String>()

    /**
     * A fresh map is built on every call, holding the step position and optional payload, so
     * observers receive a new value each time.
     */
    fun changeStepState(value: Int, data:Any?=null) {
        val map = HashMap<String,Any?>()
        map["position"]=value
        map["data"]=data
        stepState.value = map
    }

    //校验信息是否可以提交
    fun checkCanSubmitInfo(list: ArrayList<FormItemBean>) {
        val map = HashMap<String, Any>()
        list.forEach {
            map[it.formId.field]=it.value
            if (TextUtils.equals(it.formId.field,"city_id")){
                map["city_name"]=it.desc
            }
        }
        // The consultant and service ids come from the ViewModel's fields rather than from the
        // form items, and each is added only when non-null.
        consultant_id?.let { map["consultant_id"] = it }
        service_id?.let { map["service_id"] = it }
        if (map.containsKey("consultant_id")&&map["consultant_id"]!=null){
            if (map.containsKey("service_id")&&map["service_id"]!=null){
                // city_id only has to differ from the empty string, while the text fields below
                // are compared by their toString() being non-empty.
                if (map.containsKey("city_id")&&map["city_id"]!=""){
                    if (map.containsKey("truename")&&map["truename"].toString().isNotEmpty()){
                        if (map.containsKey("mobile")&&map["mobile"].toString().isNotEmpty()){
                            if (map.containsKey("school_name")&&map["school_name"].toString().isNotEmpty()){
                                // The existing map is mutated in place and then assigned back to
                                // itself, which makes LiveData dispatch it. data carries the full
                                // validated map, including city_name.
                                canSubmitData.value?.put("canSubmit",true)
                                canSubmitData.value?.put("data",map)
                                canSubmitData.value = canSubmitData.value
                                return
                            }else{
                                error.value = "请填写学校名称"
                                canSubmitData.value?.put("canSubmit",false)
                                return
                            }
                        }else{
                            error.value = "请填手机号码"
                            canSubmitData.value?.put("canSubmit",false)
                            return
                        }
                    }else{
                        error.value = "请填写学生姓名"
                        canSubmitData.value?.put("canSubmit",false)
                        return
                    }

                }else{
                    error.value = "请选择地区"
                    canSubmitData.value?.put("canSubmit",false)
                    return
                }
            }else{
                error.value = "服务信息不能为空"
                canSubmitData.value?.put("canSubmit",false)
                return
            }
        }else{
            error.value = "咨询师信息不能为空"
            canSubmitData.value?.put("canSubmit",false)
        }
    }
    //提交信息
    fun submitInfo(param: java.util.HashMap<String, Any>, lifecycle: Lifecycle) {
        // Posts the given parameters to the form endpoint. On success the JSON body is converted
        // with Gson into a plain HashMap and published on orderNoData, the same LiveData that
        // getPayInfo fills.
        HttpProxy.getProxy()?.post(HttpUrl.URL_AMBITION_SUBMIT_FORM, param,object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    orderNoData.setValue(Gson().fromJson(result?.toString(), HashMap::class.java) as HashMap<String, Any?>?)
                }
                override fun onFail(msg: String?) {
                    error.value = (msg ?: "")
                }
            },object : TypeReference<JSONObject>(){}.type, lifecycle)
    }

    //申请预订单
    fun prePayOrder(oid_no: String, type: String?, lifecycle: Lifecycle) {
        // An empty or null payment type stops here with a message, and no request is sent.
        if (type.isNullOrEmpty()) {
            error.value = "请选择支付方式"
            return
        }
        HttpProxy.getProxy()?.post(
            HttpUrl.URL_AMBITION_AM_PAY, hashMapOf("oid_no" to oid_no, "type" to type),object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    // Only the prepay_id string is published; a null result publishes "".
                    preOrderInfoData.value = result?.getString("prepay_id") ?: ""
                }
                override fun onFail(msg: String?) {
                    error.value = msg ?: ""
                }
            },object : TypeReference<JSONObject>(){}.type, lifecycle
        )
    }
    /**
     * Any successful reply sets orderCreateStatu to true without looking at the body. A failure
     * sets it to false and also reports the message on error.
     */
    fun checkOrderStatu(oid_no: String, lifecycle: Lifecycle) {
        HttpProxy.getProxy()?.post(HttpUrl.URL_AMBITION_ORDER_QUERY,
            hashMapOf("oid_no" to oid_no),object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    orderCreateStatu.value = true
                }
                override fun onFail(msg: String?) {
                    orderCreateStatu.value = false
                    error.value = msg ?: ""
                }
            },object : TypeReference<JSONObject>(){}.type,lifecycle
        )
    }

    /**
     * Fetches pay info for an order and publishes it the same way submitInfo does, so observers of
     * orderNoData cannot tell the two sources apart.
     */
    fun getPayInfo(oid_no: String, lifecycle: Lifecycle) {
        HttpProxy.getProxy()?.post(HttpUrl.URL_AMBITION_PAY_INFO, hashMapOf("oid_no" to oid_no),object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    orderNoData.setValue(Gson().fromJson(result?.toString(), HashMap::class.java) as HashMap<String, Any?>?)
                }
                override fun onFail(msg: String?) {
                    error.value = (msg ?: "")
                }
            },object : TypeReference<JSONObject>(){}.type, lifecycle)
    }
    fun getCity(lifcycler: Lifecycle){
        // Requests the city list with no parameters.
        HttpProxy.getProxy()?.getNoParams(HttpUrl.URL_AMBITION_PROVINCE,object : CallBackImp<JSONArray>() {
            override fun onSuccess(result: JSONArray?) {
               // cityList is replaced with the parsed list, and cityStrList refilled with one
               // merger_name per city, or "" where it is missing.
               cityList=Gson().fromJson(result.toString(), object : TypeToken<java.util.ArrayList<CityBean>>() {}.type)
                // Clearing first keeps names from an earlier load from mixing with the new ones.
                cityStrList.clear()
                cityList?.forEach { cityStrList?.add(it?.merger_name?:"") }
            }

            override fun onFail(msg: String?) {
                error.value=msg?:""
            }
        },object : TypeReference<JSONArray>(){}.type,lifcycler)
    }

    //加载表单项内容
    fun loadInfoItem() {
        val infoItems=ArrayList<FormItemBean>()
        infoItems.add(FormItemBean(FormItemId.DISTRICT,R.drawable.ic_location,"地区","请选择地区","","",
            ItemType.SELECT))
        infoItems.add(FormItemBean(FormItemId.REALNAME,R.drawable.ic_real_name,"真实姓名","请输入真实姓名","","",
            ItemType.INPUT))
        infoItems.add(FormItemBean(FormItemId.MOBILE,R.drawable.ic_phone,"手机号码","请输入手机号码","","",
            ItemType.INPUT))
        infoItems.add(FormItemBean(FormItemId.SCHOOL,R.drawable.ic_location,"所在学校","请输入所在学校","","",
            ItemType.INPUT))
        infoItemData.value=(infoItems)
        // The second section holds only the WeChat input.
        val infoOtherItems=ArrayList<FormItemBean>()
        infoOtherItems.add(FormItemBean(FormItemId.WX,R.drawable.ic_wx_icon2,"微信号","请输入微信号","","",
            ItemType.INPUT))
        infoOtherItemData.value=(infoOtherItems)
    }
}
