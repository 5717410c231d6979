/*
 * Paper list with three filters. initView sets up the list and asks the presenter for districts.
 * Each of the three filter result methods stores a bean list and a parallel string list, and
 * labels its filter with the first string. Picking a filter uses the same index in both lists and
 * asks the presenter for papers with just that filter. The paper list result replaces the
 * adapter's rows. Tapping a paper opens QuestActivity in do mode, and the nav button opens a popup
 * linking to three screens.
 */
package com.galdetia.dracarys_android.ui.test

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.widget.itemdecoration.LinearItemDecoration
import com.galdetia.commonlib.widget.pickview.PickViewManager
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.PaperClassesBean
import com.galdetia.dracarys_android.bean.PaperDistrictBean
import com.galdetia.dracarys_android.bean.PaperSubjectBean
import com.galdetia.dracarys_android.bean.PaperTypeBean
import com.galdetia.dracarys_android.ui.test.detail.MorePopuWindow
import com.galdetia.dracarys_android.ui.test.detail.QuestActivity
import com.galdetia.dracarys_android.ui.test.mine_paper.MinePagerActivity
import com.galdetia.dracarys_android.ui.test.quest_collects.CollectionsListActivity
import kotlinx.android.synthetic.main.activity_test.*

/**
 * 刷题: the papers of the chosen district, grade and subject. A paper opens to be done; the "更多"
 * menu leads to my papers, the wrong-question book and the collected questions.
 */
class TestActivity : BasePActivity<TestPresenter, ITestView>(), ITestView {
    // One adapter for the whole screen; each paper list result swaps its rows.
    private val adapter = PaperTypeAdapter()
    // Each bean list has a string list in the same order. The strings feed the picker, and the
    // beans at the same index give the ids.
    private var districtList = ArrayList<PaperDistrictBean>()
    private var districtStrList = ArrayList<String>()
    private var classList = ArrayList<PaperClassesBean>()
    private var classStrList = ArrayList<String>()
    private var subjectList = ArrayList<PaperSubjectBean>()
    private var subjectStrList = ArrayList<String>()

    override fun getLayoutID() = R.layout.activity_test

    override fun initView(savedInstanceState: Bundle?) {
        view_nav.setTitle("刷题")
        view_nav.setRightTxtBtn("更多")
        rv_paper.layoutManager = LinearLayoutManager(this)
        rv_paper.addItemDecoration(LinearItemDecoration(15f, 15f))
        rv_paper.adapter = adapter
        // Only districts are requested here.
        presenter?.getRollsDistricts()
    }

    override fun bindListener() {
        adapter.setOnItemClickListener { _, data, _ ->
            data.edu_paper_id?.let {
                QuestActivity.toQuestActivity(this, it, QuestActivity.TYPE_DO)
            }
        }
        view_nav.setRightTxtClickListener { showMore(it) }
        // A pick sends only the changed filter; the presenter keeps the others.
        tv_district.setOnClickListener {
            // The picked index reads both districtStrList and districtList, so the two lists must
            // be the same length.
            PickViewManager.showView(this, "地区", districtStrList) { index, _, _ ->
                tv_district.text = districtStrList[index]
                // A district pick sends its id and name, a grade pick only its id, and a subject
                // pick its id and name.
                presenter?.getPaperTypeList(paper_district_id = districtList[index].paper_district_id, district_name = districtStrList[index])
            }
        }
        tv_grade.setOnClickListener {
            PickViewManager.showView(this, "年级", classStrList) { index, _, _ ->
                tv_grade.text = classStrList[index]
                presenter?.getPaperTypeList(grade_id = classList[index].grade_id)
            }
        }
        tv_subject.setOnClickListener {
            PickViewManager.showView(this, "科目", subjectStrList) { index, _, _ ->
                tv_subject.text = subjectStrList[index]
                presenter?.getPaperTypeList(subject_id = subjectList[index].subject_id, subject_name = subjectStrList[index])
            }
        }
    }

    // Makes a new popup on each tap. Focusable and outside-touchable let a tap outside close it.
    private fun showMore(anchor: View) {
        val popup = MorePopuWindow(this)
        popup.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.isFocusable = true
        popup.isOutsideTouchable = true
        // Each entry dismisses the popup before opening its screen.
        popup.contentView.findViewById<TextView>(R.id.tv_paper_list).setOnClickListener {
            popup.dismiss()
            startActivity(Intent(this, MinePagerActivity::class.java))
        }
        popup.contentView.findViewById<TextView>(R.id.tv_error_label).setOnClickListener {
            popup.dismiss()
            CollectionsListActivity.toCollectionsListActivity(this, CollectionsListActivity.TYPE_WRONG)
        }
        popup.contentView.findViewById<TextView>(R.id.tv_collections).setOnClickListener {
            popup.dismiss()
            CollectionsListActivity.toCollectionsListActivity(this, CollectionsListActivity.TYPE_COLLECTIONS)
        }
        // Shows below the nav view that was tapped.
        popup.showAsDropDown(anchor)
    }

    // The first entries are what the presenter queries first, so they label the filters.
    override fun getRollsDistrictsResult(districtList: ArrayList<PaperDistrictBean>, districtStrList: ArrayList<String>) {
        this.districtList = districtList
        this.districtStrList = districtStrList
        // The lists are replaced outright. An empty result keeps the previous label.
        districtStrList.firstOrNull()?.let { tv_district.text = it }
    }

    override fun getRollsSubjectsResult(subjectList: ArrayList<PaperSubjectBean>, subjectStrList: ArrayList<String>) {
        this.subjectList = subjectList
        this.subjectStrList = subjectStrList
        subjectStrList.firstOrNull()?.let { tv_subject.text = it }
    }

    override fun getRollsClassesResult(classList: ArrayList<PaperClassesBean>, classStrList: ArrayList<String>) {
        this.classList = classList
        this.classStrList = classStrList
        classStrList.firstOrNull()?.let { tv_grade.text = it }
    }

    override fun getPaperTypeListResult(paperTypeList: ArrayList<PaperTypeBean>) {
        adapter.replaceAllData(paperTypeList)
    }
}
