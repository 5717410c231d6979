package com.galdetia.dracarys_android.bean

/*资讯分类 */
data class NewsCategoryBean (
    val add_time: String,
    val admin_id: Int,
    val category_id: Int,
    val category_title: String,
    val sort: Int
)
