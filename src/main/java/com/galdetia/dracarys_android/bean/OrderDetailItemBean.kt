/*
 * Pairs a non-null title with a value as one entry.
 */
package com.galdetia.dracarys_android.bean

/**
 * needCopy is mutable and defaults to false.
 */
data class OrderDetailItemBean(
    val title: String,
    val value: String,
    var needCopy: Boolean? = false
)
