/*
 * Immutable record of a customer service agent; every field is nullable, so readers must
 * null-check.
 */
package com.galdetia.dracarys_android.bean

data class CustomerServiceBean(
        val admin_id: Int?,
        val avatar: String?,
        val create_time: String?,
        val gm_id: Int?,
        val gm_name: String?,
        val nick_name: String?,
        val offline_first: Int?,
        val state: String?
)
