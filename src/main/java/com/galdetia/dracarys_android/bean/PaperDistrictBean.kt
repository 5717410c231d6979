package com.galdetia.dracarys_android.bean

//试卷区域
data class PaperDistrictBean(
        var paper_district_id:Int?,//	试卷区域id
        var paper_district_name:String?,//	试卷区域名称
        var paper_district_desc:String?,//试卷区域名称描述
        var paper_district_origin:String?,//试卷区域来源
        var paper_subjects:String?,//文理科包含的科目
        var wen_subjects:String?,//文科科目
        var li_subjects:String?,//理科科目
        var if_show:String?,//是否显示
        var if_has_template:String?,//答题卡模板
        var proofread_show:String?//	检录图片展示方式
)
