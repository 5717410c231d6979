/*
 * Holds a single order record: amounts, ids, contact details and status values as plain fields,
 * plus two nested objects.
 */
package com.galdetia.dracarys_android.bean

/**
 * Every property is nullable and has no default, so callers must pass all thirty arguments, and
 * readers must handle null for each of them.
 */
data class OrderDetailBean(
    val add_time: String?,
    val city_name: String?,
    val consultant: Consultant?,
    val discount_price: String?,
    val exp: Int?,
    val id: Int?,
    val id_del: Int?,
    val mer_id: Int?,
    val mobile: String?,
    val note: String?,
    val oid_no: String?,
    val paid: Int?,
    val pay_platform: String?,
    val pay_price: String?,
    val pay_time: Int?,
    val pay_type: String?,
    val prepay_id: String?,
    val price: String?,
    val real_name: String?,
    val refund_price: String?,
    val refund_status: Int?,
    val refund_time: Int?,
    val school_name: String?,
    val serve: Serve?,
    val status: Int?,
    val status_txt: String?,
    val trade_no: String?,
    val transaction_id: String?,
    val uid: Int?,
    val wechat: String?
)
