/*
 * Starts activities by class, optionally with extras and finishing the caller, and checks whether
 * an activity is on top of its task; startActivity just calls startActivityWithExtras without
 * extras.
 */
package com.braviria.ypdq.util.helper

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Screen starts, optionally with extras and finishing the current activity.
 */
object ActivityUtils {

    @JvmOverloads
    fun startActivity(context: Context, cls: Class<*>, finishSelf: Boolean = false) =
        startActivityWithExtras(context, cls, null, finishSelf)

    @JvmOverloads
    fun startActivityWithExtras(context: Context, cls: Class<*>, extras: Bundle?, finishSelf: Boolean = false) {
        val intent = Intent(context, cls)
        if (extras != null) intent.putExtras(extras)
        // A non-activity context, such as the application, has no task to start into, so the new
        // screen needs a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        if (finishSelf && context is Activity) context.finish()
    }

    /**
     * True when the activity is alive and on top of the app's task.
     */
    @Suppress("DEPRECATION")
    fun isForeground(activity: Activity?): Boolean {
        if (activity == null || activity.isFinishing) return false
        val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the newest running task is read; no task or no top activity gives false.
        val top = am.getRunningTasks(1).firstOrNull()?.topActivity ?: return false
        return top.className == activity.javaClass.name
    }
}
