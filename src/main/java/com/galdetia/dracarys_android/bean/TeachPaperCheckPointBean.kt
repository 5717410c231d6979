/*
 * Holds a check point's id and text, both nullable strings.
 */
package com.galdetia.dracarys_android.bean

data class TeachPaperCheckPointBean(
    val id: String?,
    val text: String?
)
