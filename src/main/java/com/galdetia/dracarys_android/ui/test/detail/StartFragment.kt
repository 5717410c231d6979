/*
 * Supplies the fragment_start layout to BaseFragment and adds no behaviour of its own.
 */
package com.galdetia.dracarys_android.ui.test.detail

import com.galdetia.commonlib.base.BaseFragment
import com.galdetia.dracarys_android.R

class StartFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_start
    }

    companion object{
        fun newInstance() = StartFragment()
    }

}
