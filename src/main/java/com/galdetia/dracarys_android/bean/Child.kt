/*
 * Holds one region entry whose parent_id links it to a parent, with coordinates kept as strings.
 */
package com.galdetia.dracarys_android.bean

data class Child(
    val area_code: String,
    val city_id: Int,
    val id: Int,
    val is_show: Int,
    val lat: String,
    val level: Int,
    val lng: String,
    val merger_name: String,
    val name: String,
    val parent_id: Int
)
