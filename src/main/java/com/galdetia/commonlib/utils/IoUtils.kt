/*
 * Wraps the default MMKV key-value store behind typed getters and setters and holds the key names
 * used across the app. The companion creates one instance lazily. Creating it initializes MMKV
 * with the application from ApplicationHolder and puts the store in the shared mmkv field, so
 * reads and writes take effect only after getInstance or instance has been called.
 */
package com.galdetia.commonlib.utils

import android.os.Parcelable
import com.tencent.mmkv.MMKV

class IoUtils{

    companion object{

        /**
         * Shared by every IoUtils object; it stays null until instance_ is first read.
         */
        var mmkv: MMKV? = null

        /**
         * 安装判断
         */
        const val KEY_IS_FIRST_INSTALL = "key_is_first_install"

        /**
         * 已登录的学生信息
         *   "key_student_cur"
         */
        const val KEY_STUDENT_CUR = "key_student_cur"

        /**
         * 已登录的学生信息
         *   "key_student_info_list"
         */
        const val KEY_STUDENT_INFO_LIST = "key_student_info_list"


        /**
         * 用户信息
         *   "key_user"
         */
        const val KEY_USER = "key_user"

        const val KEY_LOGIN_WAY = "key_login_way"

        /**
         *   "key_token"
         */
        const val KEY_TOKEN = "key_token"

        const val KEY_APP_CHECK_UPDATE = "key_app_check_update"

        /**
         * SYNCHRONIZED mode runs MMKV.initialize only once, even when several threads ask for the
         * instance at the same time.
         */
        private val instance_ by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            IoUtils().apply {
                MMKV.initialize(ApplicationHolder.getmApplication())
                mmkv = MMKV.defaultMMKV()
            }
        }

        val instance: IoUtils
            @JvmName("instance") get() = instance_

        fun getInstance(): IoUtils {
            return instance_
        }

    }

    fun setInt(key : String, value : Int){
        // While mmkv is null, each setter does nothing.
        mmkv?.run {
            encode(key, value)
        }
    }
    fun setLong(key : String, value : Long){
        mmkv?.run {
            encode(key, value)
        }
    }
    fun setString(key : String, value : String){
        mmkv?.run {
             encode(key, value)
           }
    }
    fun setBoolean(key : String, value : Boolean){
        mmkv?.run {
             encode(key, value)
        }
    }

     fun setParcelable(key : String, value : Parcelable?){
        mmkv?.run {
             encode(key, value)
        }
    }


    fun getInt(key : String,defaultValue :Int? = -1):Int{
       return mmkv?.run {
            // defaultValue must not be null, because !! throws on it; the -1 fallback applies only
            // when mmkv is null and ignores the caller's default.
            decodeInt(key, defaultValue!!)
        }?:-1
    }

    fun getLong(key : String,defaultValue :Long? = -1L):Long{
        return mmkv?.run {
            decodeLong(key,defaultValue!!)
        }?:-1L
    }

    fun getString(key : String,defaultValue :String? = ""):String{
        return mmkv?.run {
             // The "" fallback covers both a null mmkv and a null result from decodeString.
             decodeString(key,defaultValue!!)
        }?:""
    }

    fun getBoolean(key : String,defaultValue :Boolean? = false):Boolean{
        return mmkv?.run {
             decodeBool(key,defaultValue!!)
        }?:false
    }

    fun <T : Parcelable> getParcelable(key : String,tClass:Class<T>?):T?{
        return mmkv?.run {
             // Returns null when mmkv is null, and otherwise whatever MMKV decodes for tClass.
             decodeParcelable(key, tClass)
        }
    }


    fun removeByKey(key : String){
            mmkv?.run {
                removeValueForKey(key)
            }
        }





}
