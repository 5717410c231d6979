package com.galdetia.dracarys_android.bean

/**
 * A course as the course list, other-course, collection and watch-history answers give it.
 * course_category 2 is a course of lessons (see CourseDetailActivity); others play video directly.
 */
data class CourseBean(
    var id: Int?,
    var title: String?,
    var head_pic: String?,
    var video: String?,
    var course_category: Int?,
    var subject: Subject?,
    var subject_name: String?,
    var open_time: String?,
    var close_time: String?,
    var exp_day: Int?,
    var allow_buy: Int?,
    var origin_price: String? = null,
    var discount_price: String? = null
)
