/*
 * A fixed two-tab screen. initView pairs the course and news collection fragments with their
 * titles and binds them to the pager and tab strip; no presenter is involved.
 */
package com.galdetia.dracarys_android.ui.mine.collections

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.galdetia.commonlib.base.BaseActivity
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.dracarys_android.R
import kotlinx.android.synthetic.main.activity_mine_collections.*

/**
 * 我的收藏: collected courses and news in two tabs.
 */
class MineCollectionsActivity : BaseActivity() {

    override fun getLayoutID(): Int = R.layout.activity_mine_collections

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<NavigationStyleBar>(R.id.view_nav).setTitle("我的收藏")
        // The fragment and title lists must line up index for index.
        vp.adapter = CollectionsFragmentAdapter(
            arrayListOf<Fragment>(CourseCollectionFragment(), NewsCollectionsFragment()),
            arrayListOf("课程", "资讯"),
            supportFragmentManager
        )
        tabLayout.setViewPager(vp)
    }
}
