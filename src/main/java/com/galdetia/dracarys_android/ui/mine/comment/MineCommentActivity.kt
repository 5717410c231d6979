/*
 * Hosts two MineCommentFragment pages, one for orders awaiting a comment and one for orders
 * already commented, in a ViewPager with a sliding tab strip. titles and fragmentList are paired
 * by index in PagerSlidingTabAdapter, so tab 0 and page 0 belong together.
 */
package com.galdetia.dracarys_android.ui.mine.comment

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.galdetia.commonlib.base.BaseActivity
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.widget.slidetab.PagerSlidingTabStrip
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.commen.PagerSlidingTabAdapter

class MineCommentActivity : BaseActivity() {

    /**
     * The order must match the order of the fragments added in initView, or the tabs will label
     * the wrong pages.
     */
    var titles: ArrayList<String> =  arrayListOf("待评价", "已评价")
    var fragmentList: ArrayList<Fragment> = ArrayList()

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NavigationStyleBar>(R.id.view_nav).setTitle("我的评价")
        fragmentList.add(MineCommentFragment.newInstance(MineCommentFragment.TYPE_UN_COMMENT))
        fragmentList.add(MineCommentFragment.newInstance(MineCommentFragment.TYPE_COMMENTED))
        findViewById<ViewPager>(R.id.vp).adapter = PagerSlidingTabAdapter(fragmentList, titles,supportFragmentManager)
        findViewById<PagerSlidingTabStrip>(R.id.tabLayout).setViewPager(findViewById<ViewPager>(R.id.vp))
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate them.
        findViewById<ViewPager>(R.id.vp).offscreenPageLimit = 2
    }

    override fun getLayoutID(): Int = R.layout.activity_mine_comment
}
