/*
 * Pairs an id with a text value, both nullable Strings.
 */
package com.galdetia.dracarys_android.bean

data class TeachPaperCheckPoint2Bean(
    val id: String?,
    val text: String?
)
