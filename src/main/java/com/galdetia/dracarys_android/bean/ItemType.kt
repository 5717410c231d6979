/*
 * Two constants, SELECT and INPUT, carry no fields; their ordinals follow declaration order.
 */
package com.galdetia.dracarys_android.bean

enum class ItemType {
    SELECT,
    INPUT
}
