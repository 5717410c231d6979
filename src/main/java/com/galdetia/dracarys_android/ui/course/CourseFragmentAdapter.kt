/*
 * Drives a fragment pager from a fixed fragment list, labelling each page with the title of the
 * CourseCategoryBean at the same index.
 */
package com.galdetia.dracarys_android.ui.course

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.galdetia.dracarys_android.bean.CourseCategoryBean

class CourseFragmentAdapter(
    var fragemens: ArrayList<Fragment>,
    var titles: ArrayList<CourseCategoryBean>,
    fm: FragmentManager,
) : FragmentPagerAdapter(fm) {

    override fun getItem(i: Int) = this.fragemens[i]


    override fun getCount() = fragemens.size

    override fun getPageTitle(position: Int): CharSequence? {
        // getCount counts only fragemens, so titles needs at least as many entries; a null title
        // gives an empty label.
        return this.titles[position].title ?: ""
    }
}
