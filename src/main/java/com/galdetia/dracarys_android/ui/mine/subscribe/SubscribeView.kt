/*
 * Callbacks SubscribePresenter uses to deliver the fetched subscription list and the outcome of a
 * toggle.
 */
package com.galdetia.dracarys_android.ui.mine.subscribe

import com.galdetia.commonlib.base.IBaseView
import com.galdetia.dracarys_android.bean.SubscribeBean

interface SubscribeView : IBaseView {

    fun subscribeSuccess(isSubscribe: Boolean)

    fun getSubscribeList(list: ArrayList<SubscribeBean>)
}
