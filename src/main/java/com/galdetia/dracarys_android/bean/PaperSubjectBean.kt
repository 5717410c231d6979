package com.galdetia.dracarys_android.bean

//试卷科目类型
data class PaperSubjectBean(
        var subject_id:Int?,//	科目id
        var subject_name:String?,//	科目名称
        var serial_no:Int?,//	序列号
        var paper_duration:Int?//考试时长
)
