package com.galdetia.dracarys_android.bean

//试卷类型
data class PaperTypeBean(
        var edu_paper_id:Int?,//试卷id
        var paper_name:String?,//	试卷名称
        var subjectTags:ArrayList<String>?,//标签
        var paper_heading:String?,//试卷title
        var commnet:String?,//试卷描述
        var is_choose:Int?//试卷是否被选中
)
