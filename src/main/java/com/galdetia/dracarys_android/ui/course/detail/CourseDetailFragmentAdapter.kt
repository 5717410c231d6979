/*
 * Pages over a fixed list of fragments for a ViewPager, and looks up each page title by the same
 * index, so titles must hold at least as many entries as fragemens.
 */
package com.galdetia.dracarys_android.ui.course.detail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class CourseDetailFragmentAdapter (
    var fragemens: ArrayList<Fragment>,
    var titles: ArrayList<String>,
    fm: FragmentManager
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragemens[position]
    }

    override fun getCount(): Int {
        return fragemens.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

}
