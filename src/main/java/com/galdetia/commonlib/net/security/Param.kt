package com.galdetia.commonlib.net.security

/** One signed request parameter. */
data class Param(val key: String, val value: String?)
