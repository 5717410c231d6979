package com.galdetia.commonlib.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Sets the content view from getLayoutID(), then runs initPresenter, initView, bindListener and
 * lazzyLoad in that order.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutID(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutID())
        initPresenter()
        initView(savedInstanceState)
        bindListener()
        lazzyLoad()
    }

    open fun initPresenter() {}

    open fun initView(savedInstanceState: Bundle?) {}

    open fun bindListener() {}

    open fun lazzyLoad() {}
}
