package com.galdetia.commonlib.net.retrofit.response

/** The server's answer envelope: {status, msg, data}. */
data class ResponseBean(
    var status: Int = 0,
    var msg: String? = null,
    var data: Any? = null
)
