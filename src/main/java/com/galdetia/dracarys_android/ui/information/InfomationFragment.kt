/*
 * News home. initView requests categories, and the result creates one NesInfoListFragment per
 * category_id on a pager. A search stores the typed text in keyWord and reloads each tab that is
 * already added. Unlike the course screen, loadData here receives only a refresh flag, not the
 * word.
 */
package com.galdetia.dracarys_android.ui.information

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import com.galdetia.commonlib.base.BasePFragment
import com.galdetia.commonlib.utils.SystemUi
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.bean.NewsCategoryBean
import kotlinx.android.synthetic.main.fragment_infomation.*

/**
 * 资讯: one NesInfoListFragment tab per news category; keyWord is the search word the tabs send.
 */
class InfomationFragment : BasePFragment<InformationPresenter, InformationContract.IInfoView>(),
    InformationContract.InfoMainView {

    // Public and starts empty, not null.
    var keyWord: String? = ""
    private val fragments = ArrayList<Fragment>()

    override fun getLayoutId(): Int = R.layout.fragment_infomation

    override fun initView(savedInstanceState: Bundle?) {
        presenter?.getNewsCategory()
    }

    override fun bindListener() {
        et_search.setOnEditorActionListener { v, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            SystemUi.hideKeyBoard(v)
            keyWord = et_search.text.toString()
            // Tabs not made yet read the word when they load.
            fragments.filter { it.isAdded }.forEach { (it as NesInfoListFragment).loadData(true) }
            // True consumes the search action; any other action returns false so the editor
            // handles it.
            true
        }
    }

    override fun getNewsCategoryResult(list: ArrayList<NewsCategoryBean>) {
        // Cleared first, so the search reloads only the tabs of the current categories.
        fragments.clear()
        list.forEach { fragments.add(NesInfoListFragment.newInstance(it.category_id)) }
        // NewsFragmentAdapter needs the fragment and category lists in the same order and length.
        vp.adapter = NewsFragmentAdapter(fragments, list, childFragmentManager)
        tabLayout.setViewPager(vp)
    }
}
