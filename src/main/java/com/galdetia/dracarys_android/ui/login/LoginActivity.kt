/*
 * Hosts the login navigation container and routes every exit through exitPager, since both back
 * press and finish call it. With isPop true, it returns from either login form to
 * selectLoginWayFragment, pops one page while the back stack holds more than two entries, and
 * otherwise really finishes. With isPop false, it finishes at once.
 */
package com.galdetia.dracarys_android.ui.login

import android.text.TextUtils
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.Navigation
import com.galdetia.commonlib.base.BaseActivity
import com.galdetia.dracarys_android.R

class LoginActivity : BaseActivity() {

    override fun getLayoutID(): Int = R.layout.activity_login

    override fun onBackPressed() {
        finish()
    }

    /**
     * Because finish is overridden, a finish() call from anywhere may only pop a page;
     * super.finish is what actually closes the activity.
     */
    override fun finish() {
        exitPager()
    }

    fun exitPager(isPop: Boolean? = true) {
        if (isPop == true) {
            val container = findViewById<FragmentContainerView>(R.id.fragmentContainerView)
            val controller = Navigation.findNavController(container)
            val currentBackStackEntry = controller.currentBackStackEntry

            // Destinations are matched by label text, so renaming these labels in the graph stops
            // this branch from matching.
            if (TextUtils.equals(currentBackStackEntry?.destination?.label, "LoginByAccountFragment")
                || TextUtils.equals(currentBackStackEntry?.destination?.label, "LoginByMobileFragment")
            ) {
                // Passing false keeps selectLoginWayFragment itself on the stack.
                Navigation.findNavController(container).popBackStack(R.id.selectLoginWayFragment, false)
            } else if (Navigation.findNavController(container).backStack.size > 2) {
                // The back stack also holds the graph's own entry, so more than two entries means
                // a page sits below the current one.
                Navigation.findNavController(container).popBackStack()
            } else {
                super.finish()
            }
        } else {
            super.finish()
        }
    }
}
