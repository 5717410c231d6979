package com.galdetia.dracarys_android.bean

/**
 * 表单项
 * */
data class FormItemBean(
        var formId: FormItemId, var icon: Int, var title: String, var hint: String,
        var desc: String, var value: Any, var type: ItemType
)
