/*
 * Keeps the student list and the currently selected student in IoUtils storage, and every read
 * goes back to storage instead of a cached field. The list is stored as a JSON string and parsed
 * with Gson on each access. The current student is stored as a Parcelable under a separate key.
 * The two keys are written independently, so saving a new list leaves the current student
 * unchanged, while clearStudentInfo removes both.
 */
package com.galdetia.commonlib.net

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galdetia.commonlib.utils.IoUtils

/**
 * 存储用户信息
 */
class StudentInfoManager {
    companion object {
        fun getInstance(): StudentInfoManager = instance
        @get:JvmName("instance")
        val instance: StudentInfoManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            StudentInfoManager()
        }
    }

    /**
     * These properties recompute on every access. JvmName names their Java getters
     * studentInfoList() and currentStudentInfo() so they do not clash with the explicit get
     * functions below.
     */
    val studentInfoList: ArrayList<StudentInfoBean>?
        @JvmName("studentInfoList") get() = getStudentInfoList()
    val currentStudentInfo: StudentInfoBean?
        @JvmName("currentStudentInfo") get() = getCurrentStudentInfo()

    // 返回所有孩子信息
    fun getStudentInfoList(): ArrayList<StudentInfoBean>? {
        val jsonArray = IoUtils.instance.getString(IoUtils.KEY_STUDENT_INFO_LIST)
        // A missing or empty stored string yields null rather than an empty list.
        if (jsonArray.isNullOrEmpty()) return null
        return Gson().fromJson(jsonArray, object : TypeToken<ArrayList<StudentInfoBean>?>() {}.type)
    }

    // 保存所有孩子信息
    fun setStudentInfoList(jsonArray: String) {
        // The string is saved without validation. Malformed JSON only fails later, when Gson
        // parses it in getStudentInfoList.
        IoUtils.instance.setString(IoUtils.KEY_STUDENT_INFO_LIST, jsonArray)
    }

    // 设置当前孩子信息对象
    fun setCurrentStudentInfo(stu: StudentInfoBean) {
        IoUtils.instance.setParcelable(IoUtils.KEY_STUDENT_CUR, stu)
    }

    // 获取当前孩子信息对象
    fun getCurrentStudentInfo(): StudentInfoBean? {
        return IoUtils.instance.getParcelable(IoUtils.KEY_STUDENT_CUR, StudentInfoBean::class.java)
    }

    // 清除学生信息
    fun clearStudentInfo() {
        IoUtils.instance.removeByKey(IoUtils.KEY_STUDENT_INFO_LIST)
        IoUtils.instance.removeByKey(IoUtils.KEY_STUDENT_CUR)
    }
}
