/*
 * Option text paired with a mutable checked flag, so selection can change in place.
 */
package com.galdetia.dracarys_android.bean

data class SelectQuestionBean(
    var item : String,
    var isCheck : Boolean
)
