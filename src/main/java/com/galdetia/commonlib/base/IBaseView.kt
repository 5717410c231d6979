package com.galdetia.commonlib.base

/*
 * 基础视图接口
 * */
interface IBaseView : ILifeCycycle {

    /// 显示加载
    fun showLoading(msg: String? = null)

    /// 隐藏加载
    fun hideLoading()

    /// 显示信息
    fun showMessage(msg: String?)

}
