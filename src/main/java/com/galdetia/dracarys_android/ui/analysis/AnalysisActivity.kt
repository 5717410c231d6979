/*
 * Shows a list of paper results that the user can sort and filter by class or subject. On start it
 * asks the presenter for subjects, classes and the first list. The subject and class callbacks
 * store a name list and a bean list together, so a picker index can be mapped back to an id. Each
 * click first clears every toggle and then highlights only the control that was tapped. Tapping a
 * list item opens the report screen for that item's user_paper_id.
 */
package com.galdetia.dracarys_android.ui.analysis

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.widget.itemdecoration.LinearItemDecoration
import com.galdetia.commonlib.widget.pickview.PickViewManager
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.PaperClassesBean
import com.galdetia.dracarys_android.bean.PaperResultBean
import com.galdetia.dracarys_android.bean.PaperSubjectBean
import kotlinx.android.synthetic.main.activity_analysis.*

class AnalysisActivity : BasePActivity<AnalysisPresenter, AnalysisContract.IAnalysis>(), AnalysisContract.AnalysisView,
    View.OnClickListener {

    // Null until getRollsClass runs. Index i here belongs to the same entry as index i in
    // classNameList, because both lists come from one callback.
    var classList: ArrayList<PaperClassesBean>? = null
    var classNameList: ArrayList<String>? = null
    // Kept index-aligned with subjectNameList in the same way, and null until getRollsSubject
    // runs.
    var subjectList: ArrayList<PaperSubjectBean>? = null
    var subjectNameList: ArrayList<String>? = null
    var adapter: AnalysisAdapter = AnalysisAdapter()

    // Holds either "desc" or "asc". It starts at "desc" to match the icon states set in initView.
    var sortDefault = "desc"

    override fun getLayoutID(): Int {
        return R.layout.activity_analysis
    }

    override fun initView(savedInstanceState: Bundle?) {
        nav_view.setTitle("分析列表")
        rv_analysize.apply {
            layoutManager = LinearLayoutManager(this@AnalysisActivity)
            addItemDecoration(LinearItemDecoration(20f, 20f))
            this.adapter = this@AnalysisActivity.adapter
        }
        // The sort icons are preset to match the initial "desc" order before any click happens.
        iv_desc.isSelected = true
        iv_asc.isSelected = false
        tv_default_sort.isSelected = true

        // All three requests are sent without waiting for each other. If a picker opens before its
        // callback arrives, it is given a null name list.
        presenter?.getRollsSubjects()//获取科目
        presenter?.getRollsClasses()//获取班级
        //加载列表
        presenter?.loadAnalysis(sort = sortDefault)
    }

    override fun bindListener() {
        ll_default_sort.setOnClickListener(this)
        rb_classes.setOnClickListener(this)
        rb_subject.setOnClickListener(this)
        adapter.setListener {
            AnalysisReportActivity.toAnalysisReportActivity(this,it.user_paper_id)
        }
    }

    // An empty list hides the recycler and shows the empty view. The adapter's data is replaced
    // rather than appended to.
    override fun getAnalysisList(list: ArrayList<PaperResultBean>) {
        rv_analysize.setViewVisibilityV_G(list.isNotEmpty())
        view_empty_analysis.setViewVisibilityV_G(list.isEmpty())
        adapter.replaceAllData(list)
    }

    override fun getRollsSubject(strList: ArrayList<String>, list: ArrayList<PaperSubjectBean>) {
        this.subjectList = list
        this.subjectNameList = strList
    }

    override fun getRollsClass(strList: ArrayList<String>, list: ArrayList<PaperClassesBean>) {
        this.classList = list
        this.classNameList = strList
    }

    // Every control is reset first, so picking a class or subject also removes the highlight from
    // the sort indicator.
    override fun onClick(v: View) {
        rb_subject.isChecked = false
        rb_classes.isChecked = false
        tv_default_sort.isSelected = false
        iv_asc.isSelected = false
        iv_desc.isSelected = false
        when (v.id) {
            ll_default_sort.id -> {
                tv_default_sort.isSelected = true
                tv_default_sort.isSelected = true
                // Toggles the order: "desc" becomes "asc", and any other value becomes "desc". For
                // example, the first tap turns the starting "desc" into "asc".
                sortDefault = if (TextUtils.equals("desc", sortDefault)) {
                    "asc"
                } else {
                    "desc"
                }
                iv_asc.isSelected = TextUtils.equals("asc", sortDefault)
                iv_desc.isSelected = TextUtils.equals("desc", sortDefault)
                // Only the sort argument is passed here. The chosen class or subject is not sent
                // with this call.
                presenter?.loadAnalysis(sort = sortDefault)
            }
            rb_classes.id -> {
                rb_classes.isChecked = true
                // The chosen index is read from both the name list and the bean list. The label
                // falls back to an empty text if the names are null.
                PickViewManager.showView(this, "班级", classNameList) { index, _, _ ->
                    rb_classes.text = classNameList?.get(index) ?: ""
                    presenter?.loadAnalysis(grade_id = classList?.get(index)?.grade_id)
                }
            }
            rb_subject.id -> {
                rb_subject.isChecked = true
                PickViewManager.showView(this, "科目", subjectNameList) { index, _, _ ->
                    rb_subject.text = subjectNameList?.get(index) ?: ""
                    // Passes the subject_id as the first positional argument of loadAnalysis, with
                    // no named parameter.
                    presenter?.loadAnalysis(subjectList?.get(index)?.subject_id)
                }
            }
        }
    }
}
