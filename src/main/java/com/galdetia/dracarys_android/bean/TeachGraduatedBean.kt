package com.galdetia.dracarys_android.bean

/**
 * Description:
 *     毕业年份信息
 */
data class TeachGraduatedBean(
        val graduated_id: String?,  //毕业年份id
        val year: Int?,             //毕业年份
        val year_desc: String?,     //毕业年份描述
)
