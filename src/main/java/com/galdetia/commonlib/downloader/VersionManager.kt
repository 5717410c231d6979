package com.galdetia.commonlib.downloader

object VersionManager {

    /**
     * Starts at 1 until vcode is assigned; kept only in memory.
     */
    private var localCode: Int=1

    var vcode: Int
    get() {
        return localCode
    }
    set(code){
        localCode=code
    }


}
