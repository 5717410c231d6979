/*
 * Gathers filter values for student weak-point analysis (school, graduated year, grade, begin and
 * end date) into one shared map and shows one page per subject in a tabbed pager. initView seeds a
 * 30-day date range and asks the presenter for base data. The presenter's callbacks build the
 * subject pages and preselect the first school and grade. Click listeners open pickers that update
 * both the labels and weakListParam. The query button asks only the visible subject page to
 * reload.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.weak

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.hjq.toast.ToastUtils
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.utils.DateUtils
import com.galdetia.commonlib.utils.Logger
import com.galdetia.commonlib.widget.pickview.PickViewManager
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.TeachGradeBean
import com.galdetia.dracarys_android.bean.TeachGraduatedBean
import com.galdetia.dracarys_android.bean.TeachSchoolBean
import com.galdetia.dracarys_android.bean.TeachSubjectBean
import com.galdetia.dracarys_android.commen.PagerSlidingTabAdapter
import kotlinx.android.synthetic.main.fragment_stu_weak_analysis.*
import java.util.Calendar

/**
 * 教学管理-学生薄弱
 */
class StuWeakAnalysisFragment : BasePFragment<WeakAnalysisPresenter, WeakAnalysisContract.IWeakAnalysisView>(),
    WeakAnalysisContract.WeakAnalysisListView {
    /**
     * Keys written here are begin_time, end_time, edu_school_id, grade_id and graduated_id, and
     * each new pick overwrites the previous value.
     */
    var weakListParam= HashMap<String,Any>()
    var titles = ArrayList<String>()
    var fragmentList = ArrayList<Fragment>()
    /**
     * Serves as the start picker's initial selection and is never updated after a pick, so the
     * picker always reopens at the date 30 days back.
     */
    var defaultStartCalender: Calendar? = null
    var defaultEndCalender: Calendar? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_stu_weak_analysis
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Both defaults are formatted as yyyy-MM-dd with no time part, so the labels start 10
        // characters long.
        defaultStartCalender = DateUtils.getCalenderMinusDay(30)
        defaultEndCalender = DateUtils.getCurrentCalender()
        val start_time = DateUtils.getDateToString(defaultStartCalender!!.timeInMillis, "yyyy-MM-dd")
        val end_time = DateUtils.getDateToString(defaultEndCalender!!.timeInMillis, "yyyy-MM-dd")
        weakListParam["begin_time"] = start_time
        weakListParam["end_time"] = end_time
        tv_start_time.text=start_time
        tv_end_time.text=end_time
        // The lists arrive later through getSubjectsList, getGradeList and getSchooLList. Until
        // then the pickers' lists and fragmentList stay empty.
        presenter?.loadBaseData()
    }

    override fun bindListener() {
        tv_school.setOnClickListener {
            PickViewManager.showView(requireContext(), "选择学校", presenter?.getSchoolStrList()) { position, o1, o2 ->
                selectSchool(position)
            }
        }

        tv_jie.setOnClickListener {
            PickViewManager.showView(requireContext(), "选择届", presenter?.getGraduatedStrList()) { position, o1, o2 ->
                selectGraduated(position)
            }
        }
        tv_grade.setOnClickListener {
            PickViewManager.showView(requireContext(), "选择年级", presenter?.getGradeStrList()) { position, o1, o2 ->
                selectGrade(position)
            }
        }
        tv_start_time.setOnClickListener {
            PickViewManager.showTimeView(
                requireContext(),
                DateUtils.getCalender("2000-01-01", "yyyy-MM-dd")!!,
                DateUtils.getCurrentCalender()!!,
                defaultStartCalender
            ) {
                // read in the pattern the label is written in: a default's yyyy-MM-dd, a pick's yyyy-MM-dd HH:mm:ss
                val endMill = DateUtils.getStringToLong(tv_end_time!!.text.toString(), "yyyy-MM-dd HH:mm:ss".take(tv_end_time!!.text.length))
                //结束时间有要求，不能大于结束时间
                if (endMill > 0 && it.time > endMill) {
                    // When endMill is not positive, the check is skipped and any start time is
                    // accepted.
                    ToastUtils.show("开始时间不能大于结束时间！")
                    return@showTimeView
                }
                val dateTime = DateUtils.getDateToString(
                    it.time, "yyyy-MM-dd HH:mm:ss"
                )
                tv_start_time.text = dateTime
                // After a pick, begin_time carries HH:mm:ss while an unpicked end_time keeps the
                // date-only default, so the map can hold both formats at once.
                weakListParam["begin_time"] = dateTime
            }
        }

        tv_end_time.setOnClickListener {
            // Unlike the start picker, this one always opens at the current time, whatever the
            // label shows.
            PickViewManager.showTimeView(
                requireContext(),
                DateUtils.getCalender("2000-01-01", "yyyy-MM-dd")!!,
                DateUtils.getCurrentCalender()!!,
                DateUtils.getCurrentCalender()!!
            ) {
                // read in the pattern the label is written in: a default's yyyy-MM-dd, a pick's yyyy-MM-dd HH:mm:ss
                val startMill = DateUtils.getStringToLong(tv_start_time.text.toString(), "yyyy-MM-dd HH:mm:ss".take(tv_start_time.text.length))

                //开始时间有要求，不能小于开始时间
                if (startMill > 0 && it.time < startMill) {
                    // The rule holds only when startMill is positive; otherwise any end time is
                    // accepted.
                    ToastUtils.show("结束时间不能小于开始时间！")
                    return@showTimeView
                }
                val dateTime = DateUtils.getDateToString(
                    it.time, "yyyy-MM-dd HH:mm:ss"
                )
                tv_end_time.text = dateTime
                weakListParam["end_time"] = dateTime
            }
        }

        tv_query.setOnClickListener {
            queryData()
        }
    }

    /**
     * Reloads only the page at vp.currentItem, and other subject pages are not refreshed here. The
     * cast holds because fragmentList only receives StuWeakDataFragment instances. Before any
     * subjects load, the call does nothing.
     */
    fun queryData() {
        if (fragmentList.isNotEmpty()) {
            Logger.e("Test","currentItem...."+vp.currentItem)
            val fragment = fragmentList[vp.currentItem]
            (fragment as StuWeakDataFragment).loadData()
        }
    }
//-----------------------------------------presenter callback-----------------------------------------

    override fun getSubjectsList(subjectList: ArrayList<TeachSubjectBean>, subjectStrList: ArrayList<String>) {
        // Tab titles and pages pair by index, so title i labels fragmentList[i].
        titles = subjectStrList
        // A repeated load or a view made again keeps the pages, which the child manager still holds.
        if (fragmentList.isEmpty()) for(item in subjectList){
            fragmentList.add(StuWeakDataFragment.newInstance(item.subject_id))
        }
        vp.adapter = PagerSlidingTabAdapter(fragmentList, titles, childFragmentManager)
        tabLayout.setViewPager(vp)
        // Keeps up to two pages on each side of the current one alive instead of destroying them.
        vp.offscreenPageLimit = 2
    }

    override fun getGradeList(gradeList: ArrayList<TeachGradeBean>, gradeStrList: ArrayList<String>) {
        // Preselects the first grade. If the presenter's list is empty, nothing is set.
        selectGrade(0)
    }


    override fun getSchooLList(schoolList: ArrayList<TeachSchoolBean>, schoolStrList: ArrayList<String>) {
        // Preselects the first school. The graduated year gets no default here and stays unset
        // until picked.
        selectSchool(0)
    }

    /**
     * The position indexes the presenter's school list, in the same order as the strings shown by
     * the picker. A null school_id throws at the !!.
     */
    fun selectSchool(position: Int) {
        if (presenter?.getSchoolList().isNullOrEmpty().not()) {
            val bean = presenter?.getSchoolList()!!.get(position)
            weakListParam.put("edu_school_id", bean.school_id!!)
            tv_school!!.text = bean.school_name ?: ""
        }
    }
    fun selectGrade(position: Int) {
        if (presenter?.getGradeList().isNullOrEmpty().not()) {
            val bean = presenter?.getGradeList()!!.get(position)
            weakListParam.put("grade_id", bean.grade_id!!)
            tv_grade!!.text = bean.grade_name ?: ""
        }
    }
    /**
     * Stores graduated_id and shows year_desc, or an empty label when year_desc is null.
     */
    fun selectGraduated(position: Int) {
        if (presenter?.getGraduatedList().isNullOrEmpty().not()) {
            val bean = presenter?.getGraduatedList()!!.get(position)
            weakListParam["graduated_id"] = bean.graduated_id!!
            tv_jie.text = bean.year_desc ?: ""
        }
    }
}
