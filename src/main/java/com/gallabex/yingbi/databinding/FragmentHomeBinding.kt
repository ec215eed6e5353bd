/*
 * Inflates fragment_home and wraps the result as a LinearLayout; with attachToParent true, inflate
 * returns the parent itself, so the parent must then be the LinearLayout.
 */
package com.gallabex.yingbi.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import com.gallabex.yingbi.R

class FragmentHomeBinding private constructor(val root: LinearLayout) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentHomeBinding(inflater.inflate(R.layout.fragment_home, parent, attachToParent) as LinearLayout)
    }
}
