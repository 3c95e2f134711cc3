// Stand-in for the SmoothBottomBar library, which no registry here serves. It hands the work on to
// Material's BottomNavigationView and Navigation's NavigationUI.
package me.ibrahimsn.lib

import android.content.Context
import android.util.AttributeSet
import android.view.Menu

import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI

import com.google.android.material.bottomnavigation.BottomNavigationView

class SmoothBottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BottomNavigationView(context, attrs) {

    /**
     * Shows the given menu's items as tabs; a tap navigates to the destination with the item's id,
     * and the selected tab follows the current destination.
     */
    fun setupWithNavController(menu: Menu, navController: NavController) {
        this.menu.clear()
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            this.menu.add(Menu.NONE, item.itemId, i, item.title).icon = item.icon
        }
        NavigationUI.setupWithNavController(this, navController)
    }
}
