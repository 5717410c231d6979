package com.galdetia.dracarys_android.ui.teach.correct.do_correct_paper

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.hjq.toast.ToastUtils
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.TeachCorrectPaperDetailBean
import com.galdetia.dracarys_android.widget.CommenEditDialog
import com.galdetia.dracarys_android.widget.CommonTipsDialog

class DoCorrectPaperActivity: BasePActivity<DoCorrectPaperPresenter, DoCorrectPaperContract.IDoCorrectPaper>(),
    DoCorrectPaperContract.DoCorrectPaperView {

    companion object {
        val PARAM_ID = "param_user_paper_id"
        val PARAM_STATUS = "param_status"
        val PARAM_SINGLEQUEST = "param_singlequest"

        /**
         * Only string equality with STATUS_EDIT matters. A missing status defaults to query mode,
         * and any other value also takes the query branch in initView.
         */
        val STATUS_EDIT = "satus_edit"
        val STATUS_QUERY = "satus_query"

        /**
         *   status 当前进入此页面的状态
         *   [STATUS_EDIT] 编辑
         *   [STATUS_QUERY] 查询
         */
        fun toDoCorrectPaperActivity(context: Context,status: String, id: String?,isSingleQuest: Boolean) {
            val intent = Intent(context, DoCorrectPaperActivity::class.java)
            intent.putExtra(PARAM_STATUS, status)
            intent.putExtra(PARAM_SINGLEQUEST, isSingleQuest)
            // The id may be null. initView then shows a toast and stops.
            intent.putExtra(PARAM_ID, id)
            context.startActivity(intent)
        }

    }

    var id: String? = null
    var isSingleQuest = false
    var pagerAdapter: ScreenSlidePagerAdapter? = null
    /**
     * One lambda is shared by every page fragment. It submits only when the confirm dialog reports
     * true. The trailing Unit makes its type () -> Unit instead of whatever show returns.
     */
    var listener = {
        CommonTipsDialog("是否提交","提交整个试卷?").setListener {
            if(it){
                presenter?.submitPaperCorrect( "done",id)
            }
        }.show(supportFragmentManager,"")
        Unit
    }
    /**
     * Backing list for the pager adapter, filled in getPaperDetail.
     */
    var fragmentList = arrayListOf<Fragment>()
    var status = STATUS_QUERY

    override fun initView(savedInstanceState: Bundle?) {
        val nav = findViewById<NavigationStyleBar>(R.id.view_nav)
        id = intent?.getStringExtra(PARAM_ID)
        // Falls back to false when there is no intent.
        isSingleQuest = intent?.getBooleanExtra(PARAM_SINGLEQUEST, false) ?: false
        status = intent?.getStringExtra(PARAM_STATUS) ?: STATUS_QUERY
        // Returns before the adapter is attached or any load starts, so the pager stays empty and
        // the title is left unset.
        if(id.isNullOrEmpty()){
            ToastUtils.show("数据不存在!")
            return
        }
        // The adapter holds this same list, not a copy, so fragments added later show up after
        // notifyDataSetChanged.
        pagerAdapter = ScreenSlidePagerAdapter(this, fragmentList)
        findViewById<ViewPager2>(R.id.vp).adapter = pagerAdapter

        // TextUtils.equals accepts null on either side.
        if(TextUtils.equals(status,STATUS_EDIT)){
            nav.setTitle("试卷批改")
            if(isSingleQuest){
                presenter?.loadSinglePaperDetail(id)
            }else{
                presenter?.loadPaperDetail(id)
            }
        }else{  //查询模式
            nav.setTitle("试卷详情")
            if(isSingleQuest){
                presenter?.querySingleQuestDetail(id)
            }else{
                presenter?.queryPaperDetail(id)
            }
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_do_correct_paper
    }

    override fun getPaperDetail(
        other_answer: ArrayList<String>,
        list: ArrayList<TeachCorrectPaperDetailBean>
    ) {
        // Each bean gets its own fragment, and all of them share other_answer, status, the flag
        // and listener. A second call appends pages rather than replacing them.
        list.forEach {
            fragmentList.add(
                DoCorrectPaperFragment.newInstance(status,isSingleQuest,other_answer,it,listener)
            )
        }
        // Needed because the adapter cannot see that its list grew.
        pagerAdapter?.notifyDataSetChanged()
    }

    override fun submitAllPaperSuccess() {
        // The paper submit has succeeded; next the presenter fetches the paper comment to edit.
        presenter?.loadPaperLastComment(id)
    }

    override fun getPaperComment(comment: String) {
        CommenEditDialog("试卷总评", comment) {
            // The edited text from the dialog is submitted together with the paper id.
            presenter?.submitPaperLastComment(id,it)
        }.show(supportFragmentManager, "")
    }

    override fun submitPaperCommentSuccess() {
        // Closing happens only once the comment is saved, which ends the submit chain.
        finish()
    }

    inner class ScreenSlidePagerAdapter(
        fa: FragmentActivity,
        var list: java.util.ArrayList<Fragment>
    ) : FragmentStateAdapter(fa) {
        override fun getItemCount(): Int = list.size

        /**
         * Returns the instance already built in list rather than creating a new one, so each
         * position always maps to the same fragment object.
         */
        override fun createFragment(position: Int): Fragment =
            list[position]
    }

}
