/*
 * Holds one service record; every field is nullable, and data-class equality compares all nine
 * values.
 */
package com.galdetia.dracarys_android.bean

data class Serve(val add_time: String?, val admin_id: Int?, val is_default: Int?, val pivot: Pivto?, val service_desc: String?, val service_id: Int?, val service_name: String?, val sort: Int?, val status: Int?)
