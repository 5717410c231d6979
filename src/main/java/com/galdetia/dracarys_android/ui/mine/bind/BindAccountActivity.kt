/*
 * Shows the student-binding screen by placing a BindStudentsFragment, built with false, into the
 * fl_content container.
 */
package com.galdetia.dracarys_android.ui.mine.bind

import android.os.Bundle
import com.galdetia.commonlib.base.BaseActivity
import com.galdetia.dracarys_android.R
import com.galdetia.dracarys_android.ui.login.BindStudentsFragment

class BindAccountActivity : BaseActivity() {

    override fun getLayoutID(): Int {
        return R.layout.activity_bind_account
    }

    override fun initView(savedInstanceState: Bundle?) {

        // commitAllowingStateLoss lets the swap run even if the activity state was already saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_content, BindStudentsFragment.newInstance(false))
            .commitAllowingStateLoss()

    }

}
