/*
 * Loads, edits and submits the user's profile. loadUserInfo turns the server's profile JSON into
 * display rows and passes them, with the avatar, to the view. getRollsClasses and getCity fill the
 * grade and region lists. submitInfo walks the edited rows, checks the required ones and maps each
 * row's field key to request parameters; once the server accepts the edit it calls saveUser, which
 * applies the same rows to the cached user. headImg and selCity are set in loadUserInfo and read
 * by both submit and save, and grade rows only resolve once getRollsClasses has filled classList.
 */
package com.galdetia.dracarys_android.ui.mine.userInfo

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.UserManager
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.dracarys_android.bean.Child
import com.galdetia.dracarys_android.bean.CityBean
import com.galdetia.dracarys_android.bean.ItemType
import com.galdetia.dracarys_android.bean.PaperClassesBean
import com.galdetia.dracarys_android.bean.UserInfoItemBean
import com.galdetia.dracarys_android.net.CallBackImp
import org.json.JSONArray
import org.json.JSONObject

class UserInfoPresenter :BasePresenter<UserInfoView>(){

    /**
     * The position in this list is the numeric sex code that is sent and cached: the second entry
     * gives 1, and a value not in the list gives -1 from indexOf.
     */
    var sexList = arrayListOf("默认","男","女")
    /**
     * Filled by getRollsClasses; grade names are matched against it to find grade_id, so while it
     * is empty every grade row fails the check.
     */
    var classList = arrayListOf<PaperClassesBean>()
    var classStrList = arrayListOf<String>()
    var cityList = arrayListOf<CityBean>()
    var provinceStrList = arrayListOf<String>()
    /**
     * Runs parallel to cityList and provinceStrList: entry i holds the child names of cityList[i],
     * in the same order.
     */
    var cityStrList = arrayListOf<ArrayList<String>>()
    /**
     * Supplies the city id and name on submit and save, which dereference it with !!, so it must
     * be set before either runs.
     */
    var selCity : Child?= null
    var headImg :String =""

    fun loadUserInfo() {
        HttpProxy.proxy?.getNoParams(HttpUrl.URL_GET_USER_INFO,object :CallBackImp<JSONObject>(){
            override fun onSuccess(result: JSONObject?) {
                val list =  arrayListOf<UserInfoItemBean>()
                // Each item's field key selects its branch in submitInfo and saveUser. An absent or
                // null value shows as its fallback.
                list.add(UserInfoItemBean("姓名",result?.opt("real_name") as? String ?:"","请输入真实姓名","real_name",ItemType.INPUT,true))
                list.add(UserInfoItemBean("昵称",result?.opt("nickname") as? String ?:"","请输入昵称","nickname",ItemType.INPUT))
                list.add(UserInfoItemBean("性别",result?.opt("sex_cn") as? String ?:"默认","请选择性别","sex_cn",ItemType.SELECT))
                val cityText = result?.opt("city_merger") as? String ?:""
                // Commas in the merged city text are removed for display; the row's key is
                // city_cn, but the value sent for it comes from selCity, not from this text.
                list.add(UserInfoItemBean("地区",cityText.replace(",",""),"请选择地区","city_cn",ItemType.SELECT,true))
                list.add(UserInfoItemBean("所在学校",result?.opt("school_name") as? String ?:"","请输入学校","school_name",ItemType.INPUT,true))
                list.add(UserInfoItemBean("当前年级",result?.opt("grade_name") as? String ?:"","请选择年级","grade_name",ItemType.SELECT,true))

                headImg = result?.opt("avatar") as? String ?:""
                // getInt throws when city_id is missing or not numeric; seeding selCity here lets
                // an unchanged region be resubmitted.
                selCity = Child("", result?.getInt("city_id")?:0, 0, 0, "", 0, "", "", result?.opt("city_cn") as? String ?:"", 0)

                view()?.getUserInfo(headImg,list)
            }
            override fun onFail(msg: String?) {
                view()?.showMessage(msg?:"")
            }
        }, object : TypeReference<JSONObject>(){}.type,view()?.getLifeCycycle())
    }


    fun submitInfo(data: ArrayList<UserInfoItemBean>) {
        val map = hashMapOf<String, Any?>()
        // The avatar is sent on every submit, taken from headImg, whether or not it changed.
        map["avatar"] = headImg
        data.forEach {

            // A return inside the inline forEach leaves submitInfo itself, so the first failing
            // required row stops the submit and no request is sent.
            when(it.field){
                "sex_cn"->{
                    map["sex"] = sexList.indexOf(it.value)
                    map["sex_cn"] = it.value
                }
                "real_name"->{
                    if (it.value.isNullOrEmpty()){
                        view()?.showMessage("真实姓名不能为空!")
                        return
                    }
                    map["real_name"] = it.value
                }
                "grade_name"->{
                    // The grade text is matched by name against classList; a value not found there
                    // gives null and the empty-grade message.
                    val select = classList.firstOrNull { item -> it.value == item.grade_name }
                    if (it.value.isNullOrEmpty() || select == null){
                        view()?.showMessage("班级不能为空!")
                        return
                    }
                    map["grade_id"] = select.grade_id!!
                }
                "city_cn"->{
                    if (it.value.isNullOrEmpty()){
                        view()?.showMessage("城市不能为空!")
                        return
                    }
                    // The region row's text only gates the check; the id and name sent come from
                    // selCity.
                    map["city_id"] = selCity?.city_id!!
                    map["city_cn"] = selCity?.name ?: ""
                }
                "school_name"->{
                    if (it.value.isNullOrEmpty()){
                        view()?.showMessage("学校名字不能为空!")
                        return
                    }
                    map["school_name"] = it.value
                }

                else->{
                    // Rows without their own branch, such as nickname, are sent under their own
                    // field key with their value unchanged.
                    map[it.field] = it.value
                }
            }
        }

        // The view is told and the local cache is updated only after the server accepts the edit.
        HttpProxy.proxy?.post(HttpUrl.URL_EDIT_USER_INFO,map as HashMap<String, Any>,object :CallBackImp<JSONObject>(){
            override fun onSuccess(result: JSONObject?) {
                view()?.showMessage("修改成功!")
                view()?.submitSuccess()
                saveUser(data)
            }
            override fun onFail(msg: String?) {
                view()?.showMessage(msg?:"")
            }
        }, object : TypeReference<JSONObject>(){}.type,view()?.getLifeCycycle())
    }

    /**
     * 获取当前班级列表
     */
    fun getRollsClasses() {
        HttpProxy.proxy?.getNoParams(HttpUrl.URL_GRADE_LIST,object :CallBackImp<JSONObject>(){
            override fun onSuccess(result: JSONObject?) {
                // A result that arrives after the view is gone is dropped, and the lists stay
                // unchanged.
                if (view() !=null ){
                    // The empty fallback applies only when result is null; a result without a list
                    // key makes getJSONArray throw.
                    val arrayList = result?.getJSONArray("list")?: JSONArray()
                    // classList is replaced, while classStrList is appended to, keeping the names
                    // in classList order.
                    classList = Gson().fromJson(arrayList.toString(), object : TypeToken<ArrayList<PaperClassesBean>>() {}.type)
                    classList.forEach {
                        classStrList.add(it.grade_name?:"")
                    }
                }
            }
            override fun onFail(msg: String?) {
                view()?.showMessage(msg?:"")
            }
        }, object : TypeReference<JSONObject>(){}.type,view()?.getLifeCycycle())
    }

    fun getCity() {

        HttpProxy.proxy?.getNoParams(HttpUrl.URL_CITY,object :CallBackImp<JSONArray>(){
            override fun onSuccess(result: JSONArray?) {
                if (view() !=null ){
                    // Each province adds one entry to provinceStrList and one list of child names
                    // to cityStrList, keeping the indexes aligned.
                    cityList = Gson().fromJson(result.toString(), object : TypeToken<ArrayList<CityBean>>() {}.type)
                    cityList.forEach {
                        provinceStrList.add(it.name)
                        val childList = arrayListOf<String>()
                        it.child.forEach { child ->
                            childList.add(child.name)
                        }
                        cityStrList.add(childList)
                    }
                }
            }
            override fun onFail(msg: String?) {
                view()?.showMessage(msg?:"")
            }
        }, object : TypeReference<JSONArray>(){}.type,view()?.getLifeCycycle())
    }

    /**
     * Mirrors submitInfo's branches against the cached user; keys with no branch are ignored, and
     * a failed check returns before setUser, so the cache is not stored.
     */
    fun saveUser(data:ArrayList<UserInfoItemBean>) {
        val curUser = UserManager.instance.getUser()
        if (curUser != null){

            data.forEach {
                when(it.field){
                    "sex_cn"->{
                        curUser.sex = sexList.indexOf(it.value)
                        curUser.sex_cn = it.value
                    }
                    "real_name"->{
                        curUser.real_name = it.value
                    }
                    "nickname"->{
                        curUser.nickname = it.value
                    }
                    "grade_name"->{
                        val select = classList.firstOrNull { item -> it.value == item.grade_name }
                        if (it.value.isNullOrEmpty() || select == null){
                            view()?.showMessage("班级不能为空!")
                            return
                        }
                        curUser.grade_id = select.grade_id!!
                    }
                    "city_cn"->{
                        if (it.value.isNullOrEmpty()){
                            view()?.showMessage("城市不能为空!")
                            return
                        }
                        curUser.city_id = selCity?.city_id!!
                        curUser.city_cn = selCity?.name ?: ""
                    }
                    "school_name"->{
                        if (it.value.isNullOrEmpty()){
                            view()?.showMessage("学校名字不能为空!")
                            return
                        }
                        curUser.school_name = it.value
                    }
                }
                // Runs on every row, each time writing the same headImg.
                curUser.avatar = headImg
            }
            UserManager.instance.setUser(curUser)
        }
    }
}
