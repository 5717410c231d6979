/*
 * Records a watched course: ids, watch time and the nested CourseBean, all nullable.
 */
package com.galdetia.dracarys_android.bean

data class HistoryCourseBean(
    var id: Int?,
    var course_id: Int?,
    var uid: Long?,
    var watch_time: String?,
    var created_time: String?,
    var course: CourseBean?
)
