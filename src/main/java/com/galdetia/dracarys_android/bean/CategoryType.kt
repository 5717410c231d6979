package com.galdetia.dracarys_android.bean

/**
 * Declaration order sets each entry's ordinal, so reordering entries changes those ordinal values.
 */
enum class CategoryType {
    TYPE_SPRINT,//巅峰冲刺
    TYPE_ANALYSIS,//能力分析
    TYPE_COURSE,//课程学习
    TYPE_CORRECT,//真题批改
    TYPE_VOLUNTARY,//志愿填报
    TYPE_PLANNING,//升学规划
    TYPE_FORUM//外部论坛
}
