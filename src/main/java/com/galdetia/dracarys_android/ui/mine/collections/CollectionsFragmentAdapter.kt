/*
 * Serves a fixed list of fragments as pager pages, with tab titles read from a parallel list.
 */
package com.galdetia.dracarys_android.ui.mine.collections

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class CollectionsFragmentAdapter(
    var fragemens: ArrayList<Fragment>,
    var titles: ArrayList<String>,
    fm: FragmentManager
) : FragmentPagerAdapter(fm){

    override fun getItem(i: Int): Fragment {
        return fragemens[i]
    }

    override fun getCount(): Int {
        return fragemens.size
    }

    override fun getPageTitle(position: Int): CharSequence? {

        // titles is read at the same position, so it needs an entry for each fragment.
        return titles[position]
    }

}
