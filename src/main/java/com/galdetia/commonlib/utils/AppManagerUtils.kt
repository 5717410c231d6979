/*
 * clearUserData removes the login-way and update-check keys from the IoUtils store, then clears
 * the token, user and student info through their managers' singletons.
 */
package com.galdetia.commonlib.utils

import com.galdetia.commonlib.net.StudentInfoManager
import com.galdetia.commonlib.net.UserManager

class AppManagerUtils {

    companion object{

        fun clearUserData() {
            IoUtils.getInstance().removeByKey(IoUtils.KEY_LOGIN_WAY)
            IoUtils.getInstance().removeByKey(IoUtils.KEY_APP_CHECK_UPDATE)
            TokenManager.getInstance().cleanToken()
            UserManager.getInstance().cleanUser()
            StudentInfoManager.getInstance().clearStudentInfo()
        }

    }


}
