/*
 * Contract the presenter uses to report the account's bind status.
 */
package com.galdetia.dracarys_android.ui.home.categrory

import com.galdetia.commonlib.base.IBaseView

interface CategoryView : IBaseView {

    fun hasBindAccount(hasBind:Boolean)
}
