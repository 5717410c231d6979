/*
 * Fetches the students bound to the login from the server and stores them in the shared student
 * info manager, then picks a default current student when none is set. The request goes through
 * the HTTP proxy with a callback, and the view's lifecycle is passed along with it. Failures are
 * only logged.
 */
package com.galdetia.dracarys_android.main

import com.galdetia.commonlib.base.BasePresenter
import com.galdetia.commonlib.net.HttpProxy
import com.galdetia.commonlib.net.ICallBack
import com.galdetia.commonlib.net.StudentInfoBean
import com.galdetia.commonlib.net.StudentInfoManager
import com.galdetia.commonlib.net.TypeReference
import com.galdetia.commonlib.net.commen.HttpUrl
import com.galdetia.commonlib.utils.Logger
import org.json.JSONObject

class MainPresenter : BasePresenter<MainView>(){
    fun asyncSudentInfo() {
        // proxy is nullable, so when it is null no request is made and neither callback runs.
        HttpProxy.proxy?.getNoParams(
            HttpUrl.URL_LOGIN_BIND_STU,
            object : ICallBack<JSONObject?>() {
                override fun onSuccess(result: JSONObject?) {
                    if (result != null&&result.has("bind_user")) {
                        // The bind_user array is passed on as raw JSON text, not as parsed
                        // objects.
                        val bindStudents: String = result.getJSONArray("bind_user").toString()
                        StudentInfoManager.getInstance()?.setStudentInfoList(bindStudents)
                        val currentStu: StudentInfoBean? =
                            StudentInfoManager.getInstance()?.getCurrentStudentInfo()
                        val bindStuList: ArrayList<StudentInfoBean>? =StudentInfoManager.getInstance()?.studentInfoList
                        // The first bound student becomes current only when none is selected yet.
                        // An existing choice is kept, and an empty list leaves it null.
                        if (currentStu == null) {
                            if (bindStuList != null && !bindStuList.isEmpty()) {
                                StudentInfoManager.getInstance()?.setCurrentStudentInfo(bindStuList[0])
                            }
                        }
                    }
                }

                override fun onFail(msg: String?) {
                    Logger.e("Test", "get_bind_info...$msg")
                }
            },
            object : TypeReference<JSONObject?>() {}.type,
            view()?.getLifeCycycle()
        )
    }
}
