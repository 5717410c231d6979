/*
 * Holds a region entry whose child list carries its Child sub-regions; its other fields match
 * Child's.
 */
package com.galdetia.dracarys_android.bean

data class CityBean(
    val area_code: String,
    val child: List<Child>,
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
