/*
 * Shows the settings screen as a single TextView whose text is payed only when SharePayed's
 * "payed" entry equals "1", read in onCreateView, so the text changes only when the view is
 * recreated.
 */
package com.gallabex.yingbi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

class SettingFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = inflater.inflate(R.layout.fragment_setting, container, false) as TextView
        text.setText(if (SharePayed.getString("payed", requireContext()) == "1") R.string.payed else R.string.unpaid)
        return text
    }
}
