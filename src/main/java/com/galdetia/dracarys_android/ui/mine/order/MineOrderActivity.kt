/*
 * Shows the user's orders in five MineOrderFragment pages (all, unpaid, paid, finished, cancelled)
 * inside a ViewPager linked to a tab strip. Selecting a tab calls loadData(true) on that page's
 * fragment. The search box copies its text into keyword on every edit, and the keyboard search
 * action calls loadData(true) on the page currently shown. fragmentList and titleList are both
 * indexed by page position, so they must stay in the same order.
 */
package com.galdetia.dracarys_android.ui.mine.order

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.galdetia.commonlib.base.BasePActivity
import com.galdetia.commonlib.nav.NavigationStyleBar
import com.galdetia.commonlib.utils.SystemUi
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.commen.PagerSlidingTabAdapter
import kotlinx.android.synthetic.main.activity_mine_order_activity.*

/**
 * 我的订单
 */
class MineOrderActivity : BasePActivity<MineOrderPresenter, MineOrderContract.IMineOrder>() {

    // Holds the latest search text; stays null until the search box is first edited.
    var keyword: String? = null
    var fragmentList = ArrayList<Fragment>()
    override fun initView(savedInstanceState: Bundle?) {

        val nav = findViewById<NavigationStyleBar>(R.id.view_nav)
        nav.setTitle("我的订单")
        // The order of these adds fixes page positions 0 to 4, which must line up with titleList
        // and with the index casts in the listeners below.
        fragmentList.add(MineOrderFragment.newInstance(MineOrderFragment.TYPE_ALL))
        fragmentList.add(MineOrderFragment.newInstance(MineOrderFragment.TYPE_UN_PAY))
        fragmentList.add(MineOrderFragment.newInstance(MineOrderFragment.TYPE_PAY))
        fragmentList.add(MineOrderFragment.newInstance(MineOrderFragment.TYPE_FINISH))
        fragmentList.add(MineOrderFragment.newInstance(MineOrderFragment.TYPE_CANCEL))
        //全部 待付款 已付款 已完成 已取消
        val titleList = arrayListOf<String>("全部", "待付款", "已付款", "已完成", "已取消")
        vp.adapter = PagerSlidingTabAdapter(fragmentList, titleList, supportFragmentManager)
        tabLayout.setViewPager(vp)
        // With five pages, a limit of 4 keeps every other page alive, so no fragment is destroyed
        // while the user switches tabs.
        vp.offscreenPageLimit = 4
        tabLayout.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            /**
             * 切换不同的TAB加载数据
             */
            override fun onPageSelected(position: Int) {
                (fragmentList[position] as MineOrderFragment).loadData(true)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_mine_order_activity
    }

    override fun bindListener() {
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                keyword = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Returning true for every action id means the editor consumes all IME actions, not only
        // search, so their default handling never runs.
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                (fragmentList[vp.currentItem] as MineOrderFragment).loadData(true)
                SystemUi.hideKeyBoard(v)
            }
            true
        }
    }
}
