package com.galdetia.dracarys_android.bean

/**
 * An order row on the 我的评价 tabs, with its evaluation once written.
 */
data class CommentBean(
    val id: Int?,
    val truename: String?,
    val service_name: String?,
    val pay_price: String?,
    val add_time: String?,
    val evaluate: String?,
    val stars: Int?
)
