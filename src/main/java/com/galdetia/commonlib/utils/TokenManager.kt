/*
 * Keeps the current TokenBean in IoUtils storage under a single key, through one lazily created
 * shared instance. Every read, write and clear goes straight to storage, so this class holds no
 * token in memory.
 */
package com.galdetia.commonlib.utils

import com.galdetia.commonlib.net.token.TokenBean

class TokenManager {

    companion object {
        @get:JvmName("instance")
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED){ TokenManager() }
        fun getInstance(): TokenManager = instance
    }

    fun setToken(tokenBean: TokenBean){
        IoUtils.instance.setParcelable(IoUtils.KEY_TOKEN, tokenBean)
    }

    var token: TokenBean?
        @JvmName("token") get() = getToken()
        /**
         * Assigning null removes the stored entry instead of writing one.
         */
        @JvmName("token") set(value) = if (value == null) cleanToken() else setToken(value)

    fun getToken():TokenBean?{
        return IoUtils.instance.getParcelable(IoUtils.KEY_TOKEN, TokenBean::class.java)
    }

    fun cleanToken(){
        IoUtils.instance.removeByKey(IoUtils.KEY_TOKEN)
    }
}
