/*
 * Keeps the current user as a parcelable under IoUtils.KEY_USER and reaches it through one lazily
 * created singleton. Nothing is cached in memory, so every read goes back to IoUtils.
 */
package com.galdetia.commonlib.net

import com.galdetia.commonlib.utils.IoUtils

import kotlin.LazyThreadSafetyMode

class UserManager {
    companion object {
        /**
         * The SYNCHRONIZED lazy gives a single instance even on concurrent first access.
         */
        @get:JvmName("instance")
        val instance: UserManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { UserManager() }
        fun getInstance(): UserManager {
            return instance
        }
    }

    var user: UserBean?
        @JvmName("user") get() = getUser()
        @JvmName("user") set(value) = IoUtils.getInstance().setParcelable(IoUtils.KEY_USER, value)

    /**
     * 获取用户数据
     */
    fun getUser():UserBean?{
        return IoUtils.getInstance().getParcelable(IoUtils.KEY_USER,UserBean::class.java)
    }

    /**
     * 设置用户数据
     */
    fun setUser(user:UserBean) {
        IoUtils.getInstance().setParcelable(IoUtils.KEY_USER,user)
    }

    /**
     * 清除用户数据
     */
    fun cleanUser(){
        IoUtils.getInstance().removeByKey(IoUtils.KEY_USER)
    }

}
