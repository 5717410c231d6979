/*
 * Tracks the app's single instance and its live activities. onCreate publishes the instance and
 * registers this object as its own lifecycle listener, so each activity is added to the map when
 * created and removed when destroyed, letting exitApp finish all that are still open.
 */
package com.galdetia.commonlib.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.galdetia.commonlib.utils.ApplicationHolder
import kotlin.properties.Delegates

open class BaseApp : Application(),Application.ActivityLifecycleCallbacks{

    companion object {
        /**
         * Reading this before onCreate runs throws IllegalStateException, since notNull has no
         * initial value.
         */
        var instance by Delegates.notNull<BaseApp>()
        fun  instance():BaseApp{
            return instance
        }
    }

    /**
     * Keyed by hashCode, so the create and destroy callbacks of the same activity hit the same
     * entry.
     */
    var activityMap = HashMap<Int, Activity>()
    var currentActivity: Activity? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        ApplicationHolder.setmApplication(this)
        registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
        activityMap[activity.hashCode()] = activity
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        activityMap.remove(activity.hashCode())
    }

    open fun exitApp() {
        for (activity in activityMap.values) {
            activity.finish()
        }
    }

}
