package com.galdetia.commonlib.base;

import androidx.lifecycle.Lifecycle;

/**
 * The view's Lifecycle; both base classes return their own. Declared in Java so that callers may
 * write either getLifeCycycle() or lifeCycycle.
 */
public interface ILifeCycycle {
    Lifecycle getLifeCycycle();
}
