/*
 * Callbacks a test screen implements to receive district, grade and subject lists, each with its
 * list of display names, and the list of papers.
 */
package com.galdetia.dracarys_android.ui.test

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.PaperClassesBean
import com.galdetia.dracarys_android.bean.PaperDistrictBean
import com.galdetia.dracarys_android.bean.PaperSubjectBean
import com.galdetia.dracarys_android.bean.PaperTypeBean

interface ITestView: IBaseView {
    /**
     * Each bean list comes with a name list at matching indices, using an empty string where a
     * bean's name is null.
     */
    fun getRollsDistrictsResult(districtList: ArrayList<PaperDistrictBean>, districtStrList: ArrayList<String>)
    fun getRollsSubjectsResult(subjectList: ArrayList<PaperSubjectBean>, subjectStrList: ArrayList<String>)
    fun getRollsClassesResult(classList: ArrayList<PaperClassesBean>, classStrList: ArrayList<String>)
    fun getPaperTypeListResult(paperTypeList: ArrayList<PaperTypeBean>)
}
