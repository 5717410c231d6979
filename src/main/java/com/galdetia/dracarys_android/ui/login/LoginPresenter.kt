/*
 * Handles the login and onboarding screens: it checks user input, sends it through HttpProxy, and
 * reports results to the ContractView sub-interface that the attached view implements. Account
 * login, mobile-code login, WeChat phone binding, registration and a bound WeChat login all end in
 * the same step: the "user" object is parsed into a UserBean for UserManager, and a TokenBean is
 * built from token, refresh_token, exp and timer for TokenManager. getRollsClasses and getCity
 * fill lists held on the presenter. submitInfo and saveUser later read those lists, together with
 * selCity, to turn the labels a user picked into ids. So grades must be loaded and selCity set
 * before profile details are submitted.
 */
package com.galdetia.dracarys_android.ui.login

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.ICallBack
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.UserBean
import com.galdetia.commonlib.net.UserManager
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.commonlib.net.token.TokenBean
import com.galdetia.commonlib.utils.TokenManager
import com.galdetia.dracarys_android.bean.Child
import com.galdetia.dracarys_android.bean.CityBean
import com.galdetia.dracarys_android.bean.ItemType
import com.galdetia.dracarys_android.bean.PaperClassesBean
import com.galdetia.dracarys_android.bean.UserInfoItemBean
import com.galdetia.dracarys_android.net.CallBackImp
import com.galdetia.dracarys_android.wxutils.WxUserInfoBean
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

/**
 * Callbacks call view() when the response arrives rather than capturing it earlier. Most success
 * paths run only inside view()?.run, so when view() returns null they store nothing.
 */
class LoginPresenter : BasePresenter<ContractView.ILogin>() {


    /**
     * 微信登陆
     */
    fun loginByWx(info: WxUserInfoBean, type: Int?) {
        // A null type stops the call before any request is made. The checks in every method here
        // follow the same pattern: show a message, then return.
        type ?: run {
            view()?.showMessage("请选择登录类型")
            return
        }

        // If HttpProxy.getProxy() returns null, the method does nothing and shows no message.
        HttpProxy.getProxy()?.let { http ->
            val url = HttpUrl.URL_WX_LOGIN
            // The early return above smart-casts type to non-null, which lets it go into a
            // Map<String, Any>.
            val map = hashMapOf<String, Any>(
                "unionid" to info.unionid,
                "openid" to info.openid,
                "headimgurl" to info.headimgurl,
                "nickname" to info.nickname,
                "country" to info.country,
                "province" to info.province,
                "city" to info.city,
                "sex" to info.sex,
                "type" to type
            )
            val back: ICallBack<JSONObject> =
                object : CallBackImp<JSONObject>() {
                    override fun onSuccess(result: JSONObject?) {
                        view()?.run {
                            // Only when is_bind is true are the user and token stored. In both
                            // cases the view receives the flag and the unionid, which is the first
                            // argument bindMobile expects.
                            val isBind = result!!.getBoolean("is_bind")
                            if (isBind) {
                                UserManager.getInstance().user = Gson().fromJson(
                                    result.getJSONObject("user").toString(),
                                    UserBean::class.java
                                )
                                // The token fields are read from the top level of the response,
                                // not from the user object. Under org.json, a missing key makes
                                // getString, getLong or getInt throw JSONException.
                                TokenManager.getInstance().token = TokenBean(
                                    result.getString("token") ?: "",
                                    result.getString("refresh_token") ?: "",
                                    result.getLong("exp"),
                                    result.getInt("timer")
                                )
                            }

                            (view() as ContractView.WxLoginView)
                                .loginByWxSuccess(isBind, info.unionid)
                        }
                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg ?: "")
                    }
                }
            // Unlike the account and mobile logins, this request goes through post rather than
            // postUnAuth.
            http.post(
                url,
                map,
                back,
                object : TypeReference<JSONObject>() {}.getType(), v?.get()?.lifeCycycle
            )
        }
    }

    /**
     * 账号密码登陆
     */
    fun loginByAccount(mobile: String?, pwd: String?, type: Int?) {
        type ?: run {
            view()?.showMessage("请选择登录类型")
            return
        }

        // isNullOrEmpty treats null and "" the same, and it smart-casts mobile to String for the
        // map below.
        if (mobile.isNullOrEmpty()) {
            view()?.showMessage("手机号不能为空")
            return
        }

        if (pwd.isNullOrEmpty()) {
            view()?.showMessage("密码不能为空")
            return
        }

        // Only the account login shows a loading indicator, and both onSuccess and onFail hide it
        // again.
        view()?.showLoading()

        HttpProxy.getProxy()?.let { http ->
            val url = HttpUrl.URL_ACCOUNT_LOGIN
            val map = hashMapOf<String, Any>(
                "mobile" to mobile,
                "password" to pwd,
                "type" to type
            )
            val back: ICallBack<JSONObject> =
                object : CallBackImp<JSONObject>() {
                    override fun onSuccess(result: JSONObject?) {
                        // hideLoading runs before view()?.run, so the indicator is cleared before
                        // the user and token are stored.
                        view()?.hideLoading()
                        view()?.run {
                            UserManager.getInstance().user = Gson().fromJson(
                                result!!.getJSONObject("user").toString(),
                                UserBean::class.java
                            )
                            TokenManager.getInstance().token = TokenBean(
                                result.getString("token") ?: "",
                                result.getString("refresh_token") ?: "",
                                result.getLong("exp"),
                                result.getInt("timer")
                            )

                            (view() as ContractView.LoginByAccountView).loginSuccess()
                        }
                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg ?: "")
                        view()?.hideLoading()
                    }
                }

            // Account login, mobile login, sendCode and register use postUnAuth. WeChat login,
            // binding, bindStudents and submitInfo use post.
            http.postUnAuth(
                url,
                map,
                back,
                object : TypeReference<JSONObject>() {}.getType(), v?.get()?.lifeCycycle
            )
        }
    }

    /**
     * 手机验证码登陆
     */
    fun loginByMobile(mobile: String?, code: String?, type: Int?) {
        type ?: run {
            view()?.showMessage("请选择身份")
            return
        }

        if (mobile.isNullOrEmpty()) {
            view()?.showMessage("手机号不能为空")
            return
        }

        if (code.isNullOrEmpty()) {
            view()?.showMessage("验证码不能为空")
            return
        }

        // The request body has the same shape as loginByAccount, with code in place of password.
        HttpProxy.getProxy()?.let { http ->
            val url = HttpUrl.URL_MOBILE_LOGIN
            val map = hashMapOf<String, Any>(
                "mobile" to mobile,
                "code" to code,
                "type" to type
            )
            val back: ICallBack<JSONObject> =
                object : CallBackImp<JSONObject>() {
                    override fun onSuccess(result: JSONObject?) {
                        view()?.run {
                            UserManager.getInstance().user = Gson().fromJson(
                                result!!.getJSONObject("user").toString(),
                                UserBean::class.java
                            )
                            TokenManager.getInstance().token = TokenBean(
                                result.getString("token") ?: "",
                                result.getString("refresh_token") ?: "",
                                result.getLong("exp"),
                                result.getInt("timer")
                            )

                            (view() as ContractView.LoginByMobileView).loginSuccess()
                        }
                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg ?: "")
                    }
                }

            http.postUnAuth(
                url,
                map,
                back,
                object : TypeReference<JSONObject>() {}.getType(), v?.get()?.lifeCycycle
            )
        }
    }

    /**
     * 微信登陆绑定账号
     */
    fun bindMobile(unionid: String, mobile: String?, code: String?, type: String?) {
        // Checks run in this order: mobile, code, unionid, type. Only the first failing field is
        // reported; for example, if both mobile and code are empty, only the mobile message is
        // shown.
        if (mobile.isNullOrEmpty()) {
            view()?.showMessage("手机号不能为空")
            return
        }

        if (code.isNullOrEmpty()) {
            view()?.showMessage("验证码不能为空")
            return
        }

        if (unionid.isEmpty()) {
            view()?.showMessage("微信唯一标识不能为空")
            return
        }

        if (type.isNullOrEmpty()) {
            view()?.showMessage("请选择身份")
            return
        }

        HttpProxy.getProxy()?.let { http ->
            val url = HttpUrl.URL_WX_LOGIN_BIND
            // Here the identity choice is sent under the key app, while the login methods send it
            // as type. device is always sent as android.
            val map = hashMapOf<String, Any>(
                "unionid" to unionid,
                "unique_key" to "",
                "device" to "android",
                "mobile" to mobile,
                "code" to code,
                "app" to type
            )
            val back: ICallBack<JSONObject> =
                object : CallBackImp<JSONObject>() {
                    // The success handling matches the other logins, but the view must implement
                    // ContractView.WxBindPhoneView.
                    override fun onSuccess(result: JSONObject?) {
                        view()?.run {
                            UserManager.getInstance().user = Gson().fromJson(
                                result!!.getJSONObject("user").toString(),
                                UserBean::class.java
                            )
                            TokenManager.getInstance().token = TokenBean(
                                result.getString("token") ?: "",
                                result.getString("refresh_token") ?: "",
                                result.getLong("exp"),
                                result.getInt("timer")
                            )

                            (view() as ContractView.WxBindPhoneView).bindSuccess()
                        }
                    }

                    override fun onFail(msg: String?) {
                        view()?.showMessage(msg ?: "")
                    }
                }

            // This call takes its lifecycle straight from view(); most other calls read it through
            // v.
            http.post(
                url,
                map,
                back,
                object : TypeReference<JSONObject>() {}.getType(), view()?.lifeCycycle
            )
        }
    }

    /**
     * 发送验证码
     */
    fun sendCode(mobile: String?, type: String) {
        // An empty mobile also calls sendCodeFail, so a CodeView gets the same signal as a failed
        // request. Because the cast uses as?, a view that does not implement CodeView only gets
        // the message.
        if (mobile.isNullOrEmpty()) {
            view()?.showMessage("手机号不能为空")
            (view() as? ContractView.CodeView)?.sendCodeFail()
            return
        }

        HttpProxy.getProxy()?.let { http ->
            val url = HttpUrl.URL_SEND_CODE
            // type is a String here and is passed through unchanged, while the login methods take
            // an Int type.
            val params = hashMapOf<String, Any>("mobile" to mobile, "type" to type)
            val back: ICallBack<JSONObject> = object : CallBackImp<JSONObject>() {
                // The response body is not read; any success counts as the code having been sent.
                override fun onSuccess(result: JSONObject?) {
                    view()?.showMessage("验证码已发送!")
                    (view() as? ContractView.CodeView)?.run {
                        this.sendCodeSuccess()
                    }
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(msg ?: "")
                    (view() as? ContractView.CodeView)?.run {
                        this.sendCodeFail()
                    }
                }
            }
            http.postUnAuth(
                url,
                params,
                back,
                object : TypeReference<JSONObject>() {}.getType(), v?.get()?.lifeCycycle
            )
        }
    }

    /**
     * 绑定学生
     */
    fun bindStudents(mobile: String?, password: String?, platform: Int?) {
        // platform is an Int and is sent as-is. Nothing here links it to platformList.
        platform ?: run {
            view()?.showMessage("请选择绑定平台")
            return
        }

        if (mobile.isNullOrEmpty()) {
            view()?.showMessage("请填写手机号")
            return
        }

        if (password.isNullOrEmpty()) {
            view()?.showMessage("请填写密码")
            return
        }

        HttpProxy.getProxy()?.let { http ->
            val url = HttpUrl.URL_LOGIN_BIND_STU
            val params = hashMapOf<String, Any>(
                "mobile" to mobile,
                "password" to password,
                "platform" to platform
            )
            // The response body is ignored. Success shows a message and calls bindSuccess on a
            // view that must implement ContractView.BindStuView.
            val back: ICallBack<JSONObject> = object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    view()?.showMessage("绑定成功!")
                    (view() as ContractView.BindStuView).bindSuccess()
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(msg ?: "")
                }
            }
            http.post(
                url,
                params,
                back,
                object : TypeReference<JSONObject>() {}.getType(), v?.get()?.lifeCycycle
            )
        }
    }

    /**
     * 注册
     */
    fun register(param: HashMap<String, Any>) {
        // The four values are read from the caller's map only to check them. The whole map,
        // including confirm_pwd, is posted unchanged as the request body.
        val mobile = param.get("mobile")
        val code = param.get("code")
        val password = param.get("password")
        val confirm_pwd = param.get("confirm_pwd")

        // mobile?.toString() turns a missing key into null, which isNullOrEmpty counts as empty.
        // So a missing key and an empty value get the same message.
        if (mobile?.toString().isNullOrEmpty()) {
            view()?.showMessage("手机号不能为空")
            return
        }

        if (code?.toString().isNullOrEmpty()) {
            view()?.showMessage("验证码不能为空")
            return
        }

        if (password?.toString().isNullOrEmpty()) {
            view()?.showMessage("密码不能为空")
            return
        }

        if (confirm_pwd?.toString().isNullOrEmpty()) {
            view()?.showMessage("确认密码不能为空")
            return
        }

        // The passwords are compared by their string forms. For example, 123456 and 1234567 fail
        // here, before any request is sent.
        if (!password.toString().equals(confirm_pwd.toString())) {
            view()?.showMessage("2次密码输入不一致, 请重新输入")
            return
        }

        // On success the same user and token storage runs as in the logins, and then registSuccess
        // is called on a RegistView.
        HttpProxy.getProxy()?.let { http ->
            val url = HttpUrl.URL_REGIST
            val back: ICallBack<JSONObject> = object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    view()?.run {
                        UserManager.getInstance().user = Gson().fromJson(
                            result!!.getJSONObject("user").toString(),
                            UserBean::class.java
                        )
                        TokenManager.getInstance().token = TokenBean(
                            result.getString("token") ?: "",
                            result.getString("refresh_token") ?: "",
                            result.getLong("exp"),
                            result.getInt("timer")
                        )

                        (view() as ContractView.RegistView).registSuccess()
                    }
                }

                override fun onFail(msg: String?) {
                    v?.get()?.showMessage(msg ?: "")
                }
            }

            http.postUnAuth(
                url,
                param,
                back,
                object : TypeReference<JSONObject>() {}.getType(), v?.get()?.lifeCycycle
            )

        }
    }

    /**
     * Holds three platform display labels; nothing in this class reads it.
     */
    var platformList =
        arrayListOf("善考宝", "天天进步中考智能学伴", "天天进步高考智能学伴")


    /**
     * These are parallel lists filled by getCity. provinceStrList[i] is the name of cityList[i],
     * and cityStrList[i] holds that province's child names in the same order. getCity only appends
     * to them, and nothing here clears them.
     */
    var provinceStrList: ArrayList<String> = arrayListOf()
    var cityStrList: ArrayList<ArrayList<String>> = arrayListOf()

    /**
     * Builds the four profile rows. Their field keys real_name, city_cn, school_name and
     * grade_name are what submitInfo and saveUser switch on, so renaming a key here breaks that
     * matching.
     */
    fun loadInfoItem() {
        val itemList = ArrayList<UserInfoItemBean>().apply {
            add(UserInfoItemBean("姓名", "", "请输入真实姓名", "real_name", ItemType.INPUT, true))
            add(UserInfoItemBean("地区", "", "请选择地区", "city_cn", ItemType.SELECT, true))
            add(UserInfoItemBean("所在学校", "", "请输入学校", "school_name", ItemType.INPUT, true))
            add(UserInfoItemBean("当前年级", "", "请选择年级", "grade_name", ItemType.SELECT, true))
        }
        (view() as ContractView.WritePersonInfoView).getItem(itemList)
    }

    /**
     * Both are filled by getRollsClasses. classList is replaced on each load, while classStrList
     * is appended to. submitInfo and saveUser use classList to map a chosen grade_name back to its
     * grade_id.
     */
    var classList: ArrayList<PaperClassesBean> = arrayListOf()
    var classStrList: ArrayList<String> = arrayListOf()

    /**
     * 获取班级年级
     */
    fun getRollsClasses() {
        HttpProxy.getProxy()?.let { http ->
            val url = HttpUrl.URL_GRADE_LIST
            val callBack: ICallBack<JSONObject> = object : CallBackImp<JSONObject>() {
                override fun onSuccess(result: JSONObject?) {
                    view()?.run {
                        // A null result gives an empty JSONArray, so classList becomes an empty
                        // list instead of the parse failing.
                        val array = result?.getJSONArray("list") ?: JSONArray()
                        classList = Gson().fromJson(
                            array.toString(),
                            object : TypeToken<ArrayList<PaperClassesBean>>() {}.type
                        )

                        classList.forEach {
                            // A grade with a null grade_name still adds an empty string, which
                            // keeps classStrList index-aligned with classList.
                            classStrList.add(it.grade_name ?: "")
                        }
                    }
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(msg ?: "")
                }
            }
            http.getNoParams(
                url,
                callBack,
                object : TypeReference<JSONObject>() {}.getType(),
                view()?.lifeCycycle
            )
        }
    }

    /**
     * The city the user picked. When the city_cn row has a value, submitInfo and saveUser take
     * city_id and name from here, so the view must set it before submitting.
     */
    var selCity: Child? = null

    var cityList: ArrayList<CityBean> = arrayListOf()
    /**
     * 获取地区
     */
    fun getCity() {
        HttpProxy.getProxy()?.let { http ->
            val url = HttpUrl.URL_CITY
            val callBack: ICallBack<JSONArray> = object : CallBackImp<JSONArray>() {
                override fun onSuccess(result: JSONArray?) {
                    view()?.run {

                        // The whole response array is parsed as a list of CityBean, each with a
                        // child list of Child.
                        cityList = Gson().fromJson(
                            result.toString(),
                            object : TypeToken<ArrayList<CityBean>>() {}.type
                        )

                        // Example: two provinces with 3 and 5 cities add 2 names to
                        // provinceStrList and 2 lists, of sizes 3 and 5, to cityStrList.
                        cityList.forEach { bean ->
                            provinceStrList.add(bean.name)

                            val kidlist = arrayListOf<String>()
                            bean.child.forEach {
                                kidlist.add(it.name)
                            }

                            cityStrList.add(kidlist)
                        }
                    }
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(msg ?: "")
                }
            }
            http.getNoParams(
                url,
                callBack,
                object : TypeReference<JSONArray>() {}.getType(),
                view()?.lifeCycycle
            )
        }
    }


    /**
     * 完善信息提交
     */
    fun submitInfo(data: ArrayList<UserInfoItemBean>) {
        // Walks the rows once and turns display values into request fields. The first empty
        // required row shows a message. Because forEach is inline, that return leaves submitInfo
        // entirely, so no request is sent.
        val param = hashMapOf<String, Any>()
        data.forEach {
            when (it.field) {
                "real_name" -> {
                    if (it.value.isNullOrEmpty()) {
                        view()?.showMessage("真实姓名不能为空!")
                        return
                    } else {
                        param.put("real_name", it.value!!)
                    }
                }
                "grade_name" -> {
                    // The row's value must exactly equal a grade_name in classList. A name missing
                    // from the loaded list leaves grade null and shows the same "cannot be empty"
                    // message. Only grade_id is sent, not the name.
                    val grade = classList.find { paperClass -> it.value == paperClass.grade_name }
                    if (it.value.isNullOrEmpty() || grade == null) {
                        view()?.showMessage("班级不能为空!")
                        return
                    } else {
                        param.put("grade_id", grade.grade_id!!)
                    }
                }
                "city_cn" -> {
                    if (it.value.isNullOrEmpty()) {
                        view()?.showMessage("城市不能为空!")
                        return
                    } else {
                        // The row's own value is only checked for being non-empty. The id and name
                        // that are sent come from selCity.
                        param.put("city_id", selCity?.city_id!!)
                        param.put("city_cn", selCity?.name ?: "")
                    }

                }
                "school_name" -> {
                    if (it.value.isNullOrEmpty()) {
                        view()?.showMessage("学校名字不能为空!")
                        return
                    } else {
                        param.put("school_name", it.value!!)
                    }
                }
                else -> {
                    // Rows with any other field key are copied under that key as they are.
                    param.put(it.field, it.value)
                }
            }
        }

        HttpProxy.getProxy()?.let { http ->
            val url = HttpUrl.URL_EDIT_USER_INFO
            val callBack: ICallBack<JSONObject> = object : CallBackImp<JSONObject>() {
                // The view must implement ContractView.WritePersonInfoView. It is notified first,
                // and then saveUser copies the submitted values into the cached user.
                override fun onSuccess(result: JSONObject?) {
                    (view() as ContractView.WritePersonInfoView).submitSuccess()
                    saveUser(data)
                }

                override fun onFail(msg: String?) {
                    view()?.showMessage(msg ?: "")
                }
            }

            http.post(
                url,
                param,
                callBack,
                object : TypeReference<JSONObject>() {}.getType(),
                view()?.lifeCycycle
            )
        }

    }

    /**
     * Applies the same field mapping as submitInfo to the UserBean cached in UserManager, with
     * real_name written into nickname. If no user is cached, nothing happens.
     */
    fun saveUser(data: ArrayList<UserInfoItemBean>) {
        val user = UserManager.getInstance().user
        user?.run {
            data.forEach {
                when (it.field) {
                    "real_name" -> this.nickname = (it.value!!)
                    "grade_name" -> {
                        // This is the same lookup as in submitInfo, so classList must still hold
                        // the grades that were loaded before submitting.
                        val grade = classList.find { paperClass -> it.value == paperClass.grade_name }
                        if (it.value.isNullOrEmpty() || grade == null) {
                            view()?.showMessage("班级不能为空!")
                            // This return exits saveUser, which skips the write-back below.
                            return
                        } else {
                            this.grade_id = (grade.grade_id!!)
                        }
                    }
                    "city_cn" -> {
                        if (it.value.isNullOrEmpty()) {
                            view()?.showMessage("城市不能为空!")
                            return
                        } else {
                            this.city_id = (selCity?.city_id!!)
                            this.city_cn = (selCity?.name ?: "")
                        }

                    }
                    "school_name" -> {
                        if (it.value.isNullOrEmpty()) {
                            view()?.showMessage("学校名字不能为空!")
                            return
                        } else {
                            this.school_name = (it.value!!)
                        }
                    }
                }
            }

            // The changed user is assigned back so that UserManager's setter runs with the updated
            // object.
            UserManager.getInstance().user = this
        }

    }

}
