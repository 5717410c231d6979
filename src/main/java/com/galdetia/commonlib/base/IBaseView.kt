package com.galdetia.commonlib.base

import androidx.lifecycle.Lifecycle

/*
 * 基础视图接口
 * */
interface IBaseView {

    /**
     * Both base classes return their own Lifecycle here.
     */
    fun getLifeCycycle() : Lifecycle;

    /// 显示加载
    fun showLoading(msg: String? = null)

    /// 隐藏加载
    fun hideLoading()

    /// 显示信息
    fun showMessage(msg: String?)

}
