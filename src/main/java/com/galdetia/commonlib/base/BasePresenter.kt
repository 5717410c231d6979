/*
 * Holds its view only through a weak reference, so view() yields null once the view is detached or
 * collected; callers must null-check it.
 */
package com.galdetia.commonlib.base

import java.lang.ref.WeakReference

/*
 * 基础BasePresenter P层
 * */
open class BasePresenter<T : IBaseView> {
    var v : WeakReference<T>? = null

    fun view() : T? {
        return if (v != null && v?.get() != null) {
            v?.get()
        } else{
            null
        }
    }

    //添加view
    fun attachView(view: T) {
        v = WeakReference(view)
    }

    //去除弱引用
    fun deAttachView() {
        if (v?.get() != null) {
            v?.clear()
            v = null
        }
    }

}
