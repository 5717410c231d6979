/*
 * Shows one student's profile fields and per-subject statistics, launched through the companion
 * function with a user id in the intent. initView reads that id and hands it to the presenter,
 * which calls showData back once the request succeeds. showData fills the profile rows, then
 * builds one tab title and one SubjectDetailListFragment per map key, storing them in titles and
 * fragmentList for the pager adapter.
 */
package com.galdetia.dracarys_android.ui.teach.analysis.statistic_info.subject_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.ext.setViewVisibilityV_G
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.widget.EmptyView
import com.galdetia.commonlib.widget.slidetab.PagerSlidingTabStrip
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.StatisticSubjectDetailBean
import com.galdetia.dracarys_android.bean.StatisticSubjectDetailStuInfo
import com.galdetia.dracarys_android.commen.PagerSlidingTabAdapter
import com.galdetia.dracarys_android.widget.ItemDisplayView

class StatisticSubjectDetailActivity:BasePActivity<SubjectDetailPresenter,SubjectDetailView>(),SubjectDetailView {

    companion object{
        val PARAM_USER_ID = "param_user_id"

        /**
         * A null or empty user_id is still put in the intent; the presenter then shows an error
         * message and sends no request.
         */
        fun toStatisticSubjectDetailActivity(context:Context, user_id:String?){
            val intent = Intent(context, StatisticSubjectDetailActivity::class.java)
            intent.putExtra(PARAM_USER_ID, user_id)
            context.startActivity(intent)
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_statistic_subject_detail
    }

    /**
     * The title is set before loading, so it is visible while the request runs; if presenter is
     * null, nothing is loaded.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val user_id = intent.getStringExtra(PARAM_USER_ID)
        findViewById<NavigationStyleBar>(R.id.view_nav).setTitle("科目详情")

        presenter?.loadData(user_id)
    }

    override fun showData(
        userData: StatisticSubjectDetailStuInfo,
        dataMap: HashMap<String, ArrayList<StatisticSubjectDetailBean>>
    ) {
        // Each profile row falls back to an empty string when its field is null, so no row shows
        // the text null.
        this.findViewById<ItemDisplayView>(R.id.item_stu_name).setContent(userData?.nickname ?: "")
        this.findViewById<ItemDisplayView>(R.id.item_grade).setContent(userData?.grade_name ?: "")
        this.findViewById<ItemDisplayView>(R.id.item_userid).setContent(userData?.id ?: "")
        this.findViewById<ItemDisplayView>(R.id.item_mobile).setContent(userData?.verifiedMobile ?: "")

        this.findViewById<ItemDisplayView>(R.id.item_school).setContent(userData?.school_name ?: "")
        this.findViewById<ItemDisplayView>(R.id.item_paper_category).setContent(userData?.paper_district_name ?: "")

        val emptyView=this.findViewById<EmptyView>(R.id.view_empty)
        // Exactly one of the empty view and the data frame is visible, depending on whether any
        // subject came back.
        emptyView.setViewVisibilityV_G(dataMap.isEmpty())
        this.findViewById<FrameLayout>(R.id.fl_data).setViewVisibilityV_G(!dataMap.isEmpty())
        // Tab order follows the HashMap's iteration order; titles and fragmentList are filled in
        // step, so index i of one matches index i of the other.
        for ((key,value) in dataMap){
            titles.add(key)
            fragmentList.add(SubjectDetailListFragment.newInstance(value!!))
        }
        this.findViewById<ViewPager>(R.id.vp).adapter =
            PagerSlidingTabAdapter(fragmentList,titles,supportFragmentManager)

        this.findViewById<PagerSlidingTabStrip>(R.id.tabLayout).setViewPager(this.findViewById<ViewPager>(R.id.vp))
        // Keeps up to two pages on each side of the current one alive, so swiping between nearby
        // subjects does not rebuild their lists.
        this.findViewById<ViewPager>(R.id.vp).offscreenPageLimit = 2
    }

    /**
     * Shared with the pager adapter and appended to in showData.
     */
    var titles=ArrayList<String>()
    var fragmentList=ArrayList<Fragment>()
}
