package com.galdetia.commonlib.utils

import com.galdetia.commonlib.net.token.TokenBean

/**
 * All three methods share the "key_token" entry, so renaming it in one place loses stored tokens.
 */
class TokenManager {

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED){ TokenManager() }
    }

    fun setToken(tokenBean: TokenBean){
        IoUtils.instance.setParcelable("key_token", tokenBean)
    }

    fun getToken():TokenBean{
        return IoUtils.instance.getParcelable("key_token", TokenBean::class.java)
    }

    fun cleanToken(){
        IoUtils.instance.removeByKey("key_token")
    }
}
