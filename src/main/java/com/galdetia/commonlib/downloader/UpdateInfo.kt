/*
 * Carries one update record; every field is nullable so missing values stay null, and upgrade_time
 * accepts any type.
 */
package com.galdetia.commonlib.downloader

data class UpdateInfo(
    val created_time: String?,
    val last_force: Int?,
    val status: Int?,
    val update_url: String?,
    val upgrade_info: String?,
    val upgrade_time: Any?,
    val upgrade_title: String?,
    val version_code: Int?,
    val version_id: Int?,
    val version_name: String?
)
