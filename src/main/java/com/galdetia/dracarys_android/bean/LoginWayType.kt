/*
 * Four login roles, each with an Int code from 0 to 3, a lowercase key and a display title.
 */
package com.galdetia.dracarys_android.bean

enum class LoginWayType(var type: Int, var typeDesc: String, var title: String) {
    STUDENT(0, "student", "学生"),
    PARENT(1, "parent", "家长"),
    TEACHER(2, "teacher", "教师"),
    BUSINESS(3, "business", "企业")
}
