/*
 * Inflates activity_main with no parent, casts its root to LinearLayout and looks up bottomBar; a
 * different root type throws ClassCastException, and a missing bottomBar fails the non-null
 * constructor parameter.
 */
package com.gallabex.yingbi.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import com.gallabex.yingbi.R
import me.ibrahimsn.lib.SmoothBottomBar

class ActivityMainBinding private constructor(val root: LinearLayout, val bottomBar: SmoothBottomBar) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            val root = inflater.inflate(R.layout.activity_main, null, false) as LinearLayout
            return ActivityMainBinding(root, root.findViewById(R.id.bottomBar))
        }
    }
}
