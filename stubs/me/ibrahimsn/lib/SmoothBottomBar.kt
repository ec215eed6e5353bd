// Stand-in for the SmoothBottomBar library (not served): an item per menu item, navigating through NavigationUI.
package me.ibrahimsn.lib

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.Menu
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI

/**
 * Unlike the library's bar, which draws its items and active indicator itself on one View, this
 * stub adds a TextView child per menu item.
 */
class SmoothBottomBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    fun setupWithNavController(menu: Menu, navController: NavController) {
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            addView(TextView(context).apply {
                text = item.title
                gravity = Gravity.CENTER
                setOnClickListener { NavigationUI.onNavDestinationSelected(item, navController) }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        navController.addOnDestinationChangedListener { _, destination, _ ->
            for (i in 0 until childCount) {
                val marked = menu.getItem(i).itemId == destination.id
                getChildAt(i).isSelected = marked
                getChildAt(i).setBackgroundColor(if (marked) Color.rgb(215, 204, 200) else Color.TRANSPARENT)
            }
        }
    }
}
