/*
 * Keeps one process-wide version code, starting at 1, which can be read or written through vcode
 * or setVcode.
 */
package com.galdetia.commonlib.downloader

object VersionManager {

    private var localCode: Int=1

    var vcode: Int
    get() {
        return localCode
    }
    @JvmName("vcode") set(code){
        localCode=code
    }

    fun setVcode(code: Int) {
        vcode = code
    }


}
