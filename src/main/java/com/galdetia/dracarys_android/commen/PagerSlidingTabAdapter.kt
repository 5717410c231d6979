/*
 * Backs a view pager with two parallel lists indexed by position; the page count comes from the
 * fragment list alone, so titles needs at least as many entries.
 */
package com.galdetia.dracarys_android.commen

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PagerSlidingTabAdapter(var fragemens:ArrayList<Fragment>,var titles:ArrayList<String>,fm: FragmentManager) : FragmentPagerAdapter(fm) {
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
