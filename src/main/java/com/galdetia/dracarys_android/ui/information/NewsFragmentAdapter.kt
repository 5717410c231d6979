/*
 * Serves a fixed list of fragments as pages and titles each page with the category_title at the
 * same index.
 */
package com.galdetia.dracarys_android.ui.information

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.galdetia.dracarys_android.bean.NewsCategoryBean

class NewsFragmentAdapter (var fragemens:ArrayList<Fragment>, var titles: ArrayList<NewsCategoryBean>, fm: FragmentManager):
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragemens[position]
    }

    override fun getCount(): Int {
        return fragemens.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // The count comes from fragemens, so titles needs at least as many entries, or this
        // indexing fails.
        return titles[position].category_title
    }
}
