/*
 * Feeds a ViewPager with forum category pages, pairing the fragment and the category bean found at
 * the same index in the two lists.
 */
package com.galdetia.dracarys_android.ui.forum

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.galdetia.dracarys_android.bean.ForumCategoryBean

class ForumFragmentAdapter(var fragemens: ArrayList<Fragment>, var titles: ArrayList<ForumCategoryBean>,
                           fm: FragmentManager) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int) = fragemens[position]

    override fun getCount() = fragemens.size

    /**
     * A null category name becomes an empty tab title, and titles needs at least as many entries
     * as fragemens.
     */
    override fun getPageTitle(position: Int) = titles[position].category_name ?: ""

}
