/*
 * Marker view contract for the main screen, adding nothing to IBaseView.
 */
package com.galdetia.dracarys_android.main

import com.galdetia.commonlib.base.IBaseView

interface MainView : IBaseView
