/*
 * The layout is inflated in onCreateView and every hook runs from onViewCreated, so subclasses can
 * look up views inside any of them; rootView stays null until inflation.
 */
package com.galdetia.commonlib.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates getLayoutId(); from onViewCreated runs initPresenter, initView, bindListener and
 * lazzyLoad in that order.
 */
abstract class BaseFragment : Fragment() {

    /**
     * JvmName renames the property getter to rootView() so that on the JVM it doesn't clash with
     * getRootView() below.
     */
    @get:JvmName("rootView")
    var rootView: View? = null
        private set

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPresenter()
        initView(savedInstanceState)
        bindListener()
        lazzyLoad()
    }

    fun getRootView(): View? = rootView

    open fun initPresenter() {}

    open fun initView(savedInstanceState: Bundle?) {}

    open fun bindListener() {}

    open fun lazzyLoad() {}
}
