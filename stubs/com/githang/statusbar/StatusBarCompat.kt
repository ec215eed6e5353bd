// Stand-in for StatusBarCompat of com.githang:status-bar-compat (not served by a reachable registry): sets the status bar colour.
package com.githang.statusbar

import android.app.Activity
import android.view.WindowManager

object StatusBarCompat {
    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = color
    }
}
