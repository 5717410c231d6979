/*
 * Declares the view callbacks the student-profile screens expose: the parent screen receives the
 * student and subject lists, and each subject page receives its weak-point rows.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.stu_info

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.TeachStuInfo
import com.galdetia.dracarys_android.bean.TeachStuWeakDataInfo
import com.galdetia.dracarys_android.bean.TeachSubjectBean

import java.util.ArrayList

/**
 * 说明:
 * MVP框架的约束文件,定义View层接口
 */
interface StuInfoContract {

    /**
     * This shared base lets one presenter type serve both screens.
     */
    interface IStuInfoView : IBaseView

    //学员列表和科目标题
    interface StuInfoListView : IStuInfoView {
        fun getStuInfoList(list : ArrayList<TeachStuInfo>)
        fun getSubjectList(list : ArrayList<TeachSubjectBean>)
    }

    //弱点数据
    interface StuInfoListChildView : IStuInfoView {
        fun getStuWeakDataList(list : ArrayList<TeachStuWeakDataInfo>)
    }
}
