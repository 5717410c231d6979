/*
 * Callbacks the settings presenter uses to report logout and update-check results.
 */
package com.galdetia.dracarys_android.ui.mine.setting

import com.galdetia.commonlib.base.IBaseView

interface SettingView : IBaseView {

    fun loginOutSuccess()

    fun checkUpdateResult(hasUpdate: Boolean)

}
