/*
 * Holds a text and a value, named `val` through backticks, both nullable.
 */
package com.galdetia.dracarys_android.bean

data class TeachPaperDifficultyBean(
    val text: String?,
    val `val`: String?
)
