/*
 * Bundles an icon Int and a title with the MineItemType they stand for.
 */
package com.galdetia.dracarys_android.bean

data class MineItemBean(
    var icon: Int,
    var title: String,
    var type: MineItemType
)
