package com.galdetia.dracarys_android.bean

/**
 * @Package:     com.galdetia.dracarys_android.bean
 * @ClassName:   OrderBean
 *
 */
data class OrderBean(
    val add_time: String?,
    val discount_price: String?,
    val id: Int?,
    val id_del: Int?,
    val mer_id: Int?,
    val mobile: String?,
    val note: String?,
    val oid_no: String?,
    val paid: Int?,
    val pay_price: String?,
    val pay_time: Int?,
    val pay_type: String?,
    val price: String?,
    val real_name: String?,
    val refund_price: String?,
    val refund_status: Int?,
    val refund_time: Int?,
    val service_name: String?,
    val status: Int?,
    val status_txt: String?,
    val trade_no: String?,
    val transaction_id: String?,
    val truename: String?,
    val uid: Int?,
    val consultant_id: Int?
)
