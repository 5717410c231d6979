package com.galdetia.dracarys_android.ui.mine.subscribe

import com.galdetia.commonlib.base.BasePresenter

/**
 * Presenter for the subscriptions screen. getSubscribeList runs on open and after each subscribe
 * result.
 */
class SubscribePresenter : BasePresenter<SubscribeView>() {

    fun getSubscribeList() {
    }
}
