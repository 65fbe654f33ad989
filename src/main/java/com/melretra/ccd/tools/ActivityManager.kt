package com.melretra.ccd.tools

import android.app.Activity

/** The app's own activity stack: screens register themselves and exit() closes them all. */
object ActivityManager {
    private val activityStack = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activityStack.removeAll { it.isFinishing || it.isDestroyed }
        activityStack.add(activity)
    }

    fun exit() {
        activityStack.forEach { if (!it.isFinishing) it.finish() }
        activityStack.clear()
    }
}
