/*
 * Pairs a nullable id with a nullable name, compared by value.
 */
package com.galdetia.dracarys_android.bean

data class ServeJson(val id: Int?, val name: String?)
