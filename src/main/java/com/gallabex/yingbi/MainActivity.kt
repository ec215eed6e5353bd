/*
 * Sets up a full-screen window that keeps the screen on, inflates the layout through view binding,
 * and wires a bottom bar to the NavController of the main_fragment host. Fragments call
 * hideBottomNavigationView or showBottomNavigationView to slide the bar out of view or back, and
 * isShowing records which of the two ran last.
 */
package com.gallabex.yingbi

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.PopupMenu
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.setupActionBarWithNavController
import com.githang.statusbar.StatusBarCompat
import com.gallabex.yingbi.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    private lateinit var navController: NavController
    private lateinit var mainFragment: View
    /**
     * Both animation methods set this right after starting the animation, so it holds the
     * requested state, not where the bar is mid-slide.
     */
    var isShowing = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        this.supportActionBar?.hide()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        this.supportActionBar?.hide()

        StatusBarCompat.setStatusBarColor(this,resources.getColor(R.color.background))

        // findNavController needs the content view to be set first, so this call must come after
        // setContentView.
        navController = findNavController(R.id.main_fragment)
        mainFragment = findViewById(R.id.main_fragment)
        
        setupActionBarWithNavController(navController)
        setupSmoothBottomMenu()

    }

    private fun setupSmoothBottomMenu() {
        // This PopupMenu is never shown; it only turns the menu resource into a Menu object for
        // the bottom bar's setupWithNavController.
        val popupMenu = PopupMenu(this, null)
        popupMenu.inflate(R.menu.bottom_nav_menu)
        binding.bottomBar.setupWithNavController(popupMenu.menu,navController)
    }

    fun hideBottomNavigationView() {
        binding.bottomBar.clearAnimation()
        binding.bottomBar
            .animate()
            .translationY(binding.bottomBar.height.toFloat())
            .duration = 300
        isShowing = false
    }

    fun showBottomNavigationView() {
        binding.bottomBar.clearAnimation()
        binding.bottomBar.animate().translationY(0f).setDuration(300)
        isShowing = true
    }
}
