/*
 * Shows the user's paper list and lets the user narrow it by grade, subject or marking state, or
 * flip the sort order. initView creates the MinePaperViewModel, sets up the list and asks it for
 * subjects, classes and the first page. bindListener observes the ViewModel's LiveData to fill the
 * list, the picker names and error toasts, so it only does anything once VM exists. onClick
 * handles the sort row and the three filter tabs, and each choice triggers a fresh getPaperList
 * call.
 */
package com.galdetia.dracarys_android.ui.test.mine_paper

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdetia.commonlib.base.BaseActivity
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.widget.itemdecoration.LinearItemDecoration
import com.galdetia.commonlib.widget.pickview.PickViewManager
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.PaperClassesBean
import com.galdetia.dracarys_android.bean.PaperSubjectBean
import com.galdetia.dracarys_android.ui.test.detail.QuestActivity
import kotlinx.android.synthetic.main.activity_mine_pager.*

/**
 * 类描述：我的试卷
 */
class MinePagerActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutID(): Int {
        return R.layout.activity_mine_pager
    }

    // Assigned in initView; until then every VM?. call, including observer registration, is
    // skipped.
    var VM: MinePaperViewModel? = null

    // Stays null until classList delivers a non-empty value, so the grade picker gets null if
    // opened before that.
    var classNameList: ArrayList<String>? = null

    var classList: ArrayList<PaperClassesBean>? = null
    var subjectNameList: ArrayList<String>? = null
    var subjectList: ArrayList<PaperSubjectBean>? = null

    // Index 0 means no state filter (-1); index i sends judge_status i-1, e.g. "未批改" at index 2
    // sends 1.
    var stateList = arrayListOf("全部", "未完成", "未批改", "批改中", "批改完成")


    // Starts as "desc" to match iv_desc being selected in initView; only the sort row toggles it.
    var sortDefault = "desc"


    var adapter = MinePaperAdapter()

    override fun initView(savedInstanceState: Bundle?) {
        var navigationStyleBar = findViewById<NavigationStyleBar>(R.id.nav_view)
        navigationStyleBar.setTitle("我的试卷")

        VM = ViewModelProvider(this).get(MinePaperViewModel::class.java)

        rv.layoutManager = LinearLayoutManager(this)
        rv.addItemDecoration(
            LinearItemDecoration(20f, 20f)
        )
        // Status 0 reopens the paper by edu_paper_id to continue answering; any other status opens
        // user_paper_id for answer analysis.
        adapter.setOnItemClickListener { view, paperBean, position ->
            if (paperBean.judge_status == 0) {
                QuestActivity.toQuestActivity(
                    this,
                    paperBean.edu_paper_id,
                    QuestActivity.TYPE_CONTINUE_DO
                )
            } else {
                QuestActivity.toQuestActivity(
                    this,
                    paperBean.user_paper_id,
                    QuestActivity.TYPE_ANSWER_ANALYSIZE
                )
            }
        }
        rv.adapter = adapter

        //默认选中降序排序
        iv_desc.isSelected = true
        iv_asc.isSelected = false
        tv_default_sort.isSelected = true

        // The three requests are not chained; their results reach the screen only through the
        // observers set in bindListener.
        VM?.getRollsSubjects(lifecycle)
        VM?.getRollsClasses(lifecycle)
        VM?.getPaperList(lifecycle, sort = sortDefault)
    }

    override fun bindListener() {
        ll_default_sort.setOnClickListener(this)
        rb_classes.setOnClickListener(this)
        rb_state.setOnClickListener(this)
        rb_subject.setOnClickListener(this)


        // A null or empty list shows view_empty and hides rv, but the adapter still gets listData
        // so old rows are replaced.
        VM?.resultList?.observe(this, Observer { listData ->
            view_empty.setViewVisibilityV_G(listData.isNullOrEmpty())
            rv.setViewVisibilityV_G(listData.isNullOrEmpty().not())
            adapter.replaceAllData(listData)
        })

        VM?.classList?.observe(this, Observer { listData ->

            if (!listData.isNullOrEmpty()) {
                // Element 0 holds the display names and element 1 holds the matching beans in the
                // same order. "全部" goes in front of a copy, so each name sits one index ahead of its
                // bean however often the retained list is delivered.
                classNameList = ArrayList(listData[0] as ArrayList<String>)
                classList = listData[1] as ArrayList<PaperClassesBean>
                //默认加第一个
                classNameList?.add(0, "全部")
            }
        })
        // Uses the same name/bean pairing and "全部" offset as the class list above.
        VM?.subjectList?.observe(this, Observer { listData ->
            if (!listData.isNullOrEmpty()) {
                subjectNameList = ArrayList(listData[0] as ArrayList<String>)
                subjectList = listData[1] as ArrayList<PaperSubjectBean>
                subjectNameList?.add(0, "全部")
            }
        })
        // A null message still shows a toast, with empty text.
        VM?.errorMsg?.observe(this, Observer {
            Toast.makeText(this, it ?: "", Toast.LENGTH_SHORT).show()
        })

    }

    // Every click first unchecks all tabs and clears the sort indicators, so only the clicked
    // control ends up highlighted; opening a filter leaves the sort icons blank while sortDefault
    // keeps its value.
    override fun onClick(v: View) {
        rb_subject.isChecked = false
        rb_classes.isChecked = false
        rb_state.isChecked = false

        tv_default_sort.isSelected = false
        iv_asc.isSelected = false
        iv_desc.isSelected = false

        when (v.id) {
            ll_default_sort.id -> {
                tv_default_sort.isSelected = true
                tv_default_sort.isSelected = true
                // "desc" becomes "asc"; any other value, including "asc", becomes "desc".
                sortDefault = if (TextUtils.equals("desc", sortDefault)) {
                    "asc"
                } else {
                    "desc"
                }
                iv_asc.isSelected = TextUtils.equals("asc", sortDefault)
                iv_desc.isSelected = TextUtils.equals("desc", sortDefault)
                VM?.getPaperList(lifecycle, sort = sortDefault)
            }

            rb_classes.id -> {
                rb_classes.isChecked = true
                // Picker index 0 is "全部" and sends grade_id -1; index 3 reads classList[2] because
                // names sit one ahead of beans.
                PickViewManager.showView(
                    this,
                    "年级",
                    classNameList
                ) { index, _, _ ->
                    rb_classes.text = classNameList?.get(index) ?: ""
                    VM?.getPaperList(lifecycle,
                        grade_id = if (index > 0) classList?.get(index - 1)?.grade_id else -1)
                }
            }

            rb_subject.id -> {
                rb_subject.isChecked = true
                PickViewManager.showView(
                    this,
                    "科目",
                    subjectNameList
                ) { index, _, _ ->
                    rb_subject.text = subjectNameList?.get(index) ?: ""
                    // Same offset as grades: index 0 sends -1, index n sends
                    // subjectList[n-1].subject_id.
                    VM?.getPaperList(lifecycle,
                        subject_id = if (index > 0) subjectList?.get(index - 1)?.subject_id else -1)
                }
            }

            rb_state.id -> {
                rb_state.isChecked = true
                PickViewManager.showView(
                    this,
                    "状态",
                    stateList
                ) { index, _, _ ->
                    rb_state.text = stateList.get(index)
                    // Maps the picked label to judge_status using the stateList offset.
                    VM?.getPaperList(lifecycle, judge_status = if (index > 0) index - 1 else -1)
                }
            }
        }

    }
}
