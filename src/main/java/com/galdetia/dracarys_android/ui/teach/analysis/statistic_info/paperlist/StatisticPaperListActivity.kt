/*
 * Shows one student's profile fields and a pull-to-refresh, paged list of that student's papers,
 * filtered by subject and paper status. The student id comes in as an intent extra. It is written
 * into the presenter's queryParams before any list load is requested, and so is each picked
 * filter. Results come back through showData and abortRefreshAnim. Tapping a paper opens its
 * detail screen.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.paperlist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.utils.Logger
import com.galdetia.commonlib.widget.itemdecoration.LinearItemDecoration
import com.galdetia.commonlib.widget.pickview.PickViewManager
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.StatisticPaperListBean
import com.galdetia.dracarys_android.bean.StatisticSubjectDetailStuInfo
import com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.paperlist.detail.StatisticPaperDetailActivity
import kotlinx.android.synthetic.main.activity_statistic_paper_list.*

/**
 * 试卷列表  - 该学生下的试卷列表
 */
class StatisticPaperListActivity : BasePActivity<StatisticPaperPresenter, StatisticPaperListView>(), StatisticPaperListView {

    companion object{
        /**
         * Intent extra key used by both toStatisticPaperListActivity and initView to pass the
         * student id.
         */
        val PARAM_USER_ID = "param_user_id"
        fun toStatisticPaperListActivity(context: Context, user_id: String?){
            val toIntent = Intent(context, StatisticPaperListActivity::class.java)
            toIntent.putExtra(PARAM_USER_ID, user_id)
            context.startActivity(toIntent)
        }
    }

    // Assigned in initView. bindListener calls adapter.setListener, so it must run after initView
    // or the lateinit access throws.
    lateinit var adapter: StatisticPaperAdapter
    override fun initView(savedInstanceState: Bundle?) {
        val userId = intent.getStringExtra(PARAM_USER_ID)
        // A missing id is stored as an empty string, so the user_id query key is set whenever a
        // presenter exists.
        presenter?.queryParams?.put("user_id",userId ?: "")

        val mNavigationStyleTopBar = findViewById<NavigationStyleBar>(R.id.view_nav)
        mNavigationStyleTopBar.setTitle("试卷列表")

        adapter = StatisticPaperAdapter()
        rv_paper.layoutManager = LinearLayoutManager(this)
        rv_paper.addItemDecoration(LinearItemDecoration(15f, 15f, true))
        rv_paper.adapter = adapter

        //加载筛选项
        presenter?.loadSubjectAndStatus()
        // The first load counts as a refresh, so abortRefreshAnim stops the refresh indicator
        // rather than the load-more one.
        loadData(true)
    }

    override fun bindListener() {
        //刷新和加载更多
        refreshLayout.setOnRefreshListener { loadData(true) }
        // Pulling down reloads from the start (true). Pulling up asks for the next page (false).
        refreshLayout.setOnLoadMoreListener { loadData(false) }

        //选择科目
        tv_subject.setOnClickListener {
            // options1 indexes both subjectStrList and subjectList, so the two lists must hold
            // matching entries in the same order. The chosen id replaces subject_id and the list
            // reloads as a refresh.
            PickViewManager.showView(this@StatisticPaperListActivity, "请选择科目", presenter?.subjectStrList){options1, _, _ ->
                tv_subject.text = presenter?.subjectStrList!![options1]

                //设置科目，刷新列表
                presenter!!.queryParams.put("subject_id", presenter!!.subjectList[options1]!!.subject_id ?: "")
                presenter?.loadStatisticPaperList(true)
            }
        }

        //选择试卷状态
        tv_paper_status.setOnClickListener {
            // Same pattern as the subject picker: statusStrList and statusList are indexed in
            // parallel, and the chosen id is written as paper_status.
            PickViewManager.showView(this@StatisticPaperListActivity, "请选择试卷状态", presenter?.statusStrList){options1, _, _ ->
                tv_paper_status.text = presenter?.statusStrList!![options1]

                //设置状态，刷新列表
                presenter!!.queryParams.put("paper_status", presenter!!.statusList[options1]!!.paper_status_id ?: "")
                presenter?.loadStatisticPaperList(true)
            }
        }

        //试卷列表的点击事件
        adapter.setListener { data ->
            Logger.e("Test" , "跳转至试卷详情....")
            // Opens the detail screen keyed by the tapped item's user_paper_id.
            StatisticPaperDetailActivity.toStatisticPaperDetailActivity(this@StatisticPaperListActivity, data.user_paper_id)
        }
    }

    fun loadData(isRefresh: Boolean) {
        presenter?.loadStatisticPaperList(isRefresh)
    }

    /** ------- [StatisticPaperListView]的实现方法 ---------------------------------------------------------------------------- */

    override fun showData(userData: StatisticSubjectDetailStuInfo, list: ArrayList<StatisticPaperListBean>) {

        //封装学生信息
        item_stu_name.setContent(userData.nickname ?: "")
        item_grade.setContent(userData.grade_name ?: "")
        item_userid.setContent(userData.id ?: "")
        item_mobile.setContent(userData.verifiedMobile ?: "")
        item_school.setContent(userData.school_name ?: "")
        item_paper_category.setContent(userData.paper_district_name ?: "")

        //更新试卷列表
        rv_paper.setViewVisibilityV_G(list.isNotEmpty())
        // An empty list hides the RecyclerView and shows view_empty; a non-empty list does the
        // reverse.
        view_empty.setViewVisibilityV_G(list.isEmpty())
        adapter.replaceAllData(list)
    }

    /** 取消刷新动画  */
    override fun abortRefreshAnim(isRefresh: Boolean) {
        // isRefresh picks which indicator to stop, so it must match the flag the load was started
        // with.
        if (isRefresh) {
            refreshLayout.finishRefresh()
        } else {
            refreshLayout.finishLoadMore()
        }
    }

    override fun getLayoutID() = R.layout.activity_statistic_paper_list
}
