/*
 * Pairs a display title and an icon Int with a CategoryType.
 */
package com.galdetia.dracarys_android.bean

data class CategoryItemBean(
    var title: String,
    var icon: Int,
    var type: CategoryType
)
