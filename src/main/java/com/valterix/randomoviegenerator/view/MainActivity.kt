/*
 * Hosts the navigation fragment, toolbar and bottom bar, and keeps the user's language and region
 * in shared preferences. On each create it copies the saved pair into the file-level defaults
 * before the layout is inflated. The language button opens a popup, and each choice saves a pair
 * and then hands off to a Language helper. onCreateOptionsMenu binds the bottom bar to the
 * NavController, so it relies on onCreate having set both lateinit fields first.
 */
package com.valterix.randomoviegenerator.view

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.valterix.randomoviegenerator.R
import com.valterix.randomoviegenerator.utils.Language
import com.valterix.randomoviegenerator.utils.LocalDataManager
import me.ibrahimsn.lib.SmoothBottomBar

/**
 * Top-level and mutable, so these literals only hold until onCreate replaces language and region
 * with the saved choice; nothing here changes DEFAULT_PAGE.
 */
var DEFAULT_LANGUAGE = "en"
var DEFAULT_REGION = "us"
var DEFAULT_PAGE = 1

/**
 * The TMDB API base that the clients build their base URLs from; it must end in "/".
 */
var BASE_URL = "https://api.themoviedb.org/3/"

class MainActivity : AppCompatActivity() {

    /**
     * All three are lateinit and assigned in onCreate; touching one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bottomNavBar : SmoothBottomBar
    private lateinit var navController : NavController
    private lateinit var localDataManager : LocalDataManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must exist before getLanguage and getRegion just below, which read preferences through
        // it.
        localDataManager = LocalDataManager()

        // Runs on every create, so a choice saved from the popup reaches these file-level defaults
        // only when the activity is created again. Set before setContentView, which creates the
        // restored fragments' views and with them their requests.
        DEFAULT_LANGUAGE = getLanguage(applicationContext)
        DEFAULT_REGION = getRegion(applicationContext)

        setContentView(R.layout.activity_main)

        // Built once per create and shared by all three language branches of the popup.
        val changeLanguage = Language(this)

        bottomNavBar = findViewById(R.id.bottomBar)
        // Looks up the controller of the nav host in the inflated layout, so it has to follow
        // setContentView.
        navController = findNavController(R.id.fragment)
        setSupportActionBar(findViewById(R.id.toolbar))

        findViewById<TextView>(R.id.lang_button).setOnClickListener {
            // A new popup is built on every click, anchored to the same button.
            val popupMenu = PopupMenu(this, findViewById<TextView>(R.id.lang_button))
            popupMenu.menuInflater.inflate(R.menu.language_menu, popupMenu.menu)
            try {
                // Force the popup to show the item icons via the hidden mPopup helper
                val fieldMPopup = PopupMenu::class.java.getDeclaredField("mPopup")
                fieldMPopup.isAccessible = true
                val mPopup = fieldMPopup.get(popupMenu)
                mPopup.javaClass
                    .getDeclaredMethod("setForceShowIcon", Boolean::class.java)
                    .invoke(mPopup, true)
            } catch (e: Exception){
                // Because the listener and show() sit in finally, a failed lookup only loses the
                // icons, and the menu still opens.
                Log.e("Main", "onCreate: Error showing menu icons", e)
            } finally {
                // Each branch stores a language and region pair, then calls changeLanguage;
                // German, for example, saves "de" for both. An unknown id does nothing but is
                // still reported as handled.
                popupMenu.setOnMenuItemClickListener { item ->
                    when(item.itemId){
                        R.id.turkish -> {
                            setLanguageRegion(applicationContext, "tr", "tr")
                            changeLanguage.changeLanguage()
                        }
                        R.id.german -> {
                            setLanguageRegion(applicationContext, "de", "de")
                            changeLanguage.changeLanguage()
                        }
                        R.id.english -> {
                            setLanguageRegion(applicationContext, "en", "us")
                            changeLanguage.changeLanguage()
                        }
                        else -> {

                        }
                    }
                    true
                }
                popupMenu.show()
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.bottom_menu, menu)

        // The bar takes its items from this inflated menu; menu!! throws if the menu is ever null.
        bottomNavBar.setupWithNavController(menu!!, navController)

        val feed = menu.findItem(R.id.newTrendFragment)
        val generator = menu.findItem(R.id.movieGeneratorFragment)
        val watched = menu.findItem(R.id.watchedFragment)

        // The same items are made invisible, so they stay available to the bar without showing as
        // toolbar actions.
        feed.isVisible = false
        generator.isVisible = false
        watched.isVisible = false

        return true
    }

    override fun onSupportNavigateUp(): Boolean {

        // Returns true whether or not navigateUp actually popped a destination.
        navController.navigateUp()

        return true
    }

    // Language
    // SharedPreferences
    fun setLanguageRegion(context: Context, language: String, region: String){
        // Language and region are written as two separate keys.
        localDataManager.setSharedPreference(context, "language", language)
        localDataManager.setSharedPreference(context, "region", region)
    }
    fun getLanguage(context: Context) : String{
        // Falls back to "en" (and "us" below) when nothing is stored; !! throws if the manager
        // still returns null.
        return localDataManager.getSharedPreferences(context, "language", "en")!!
    }
    fun getRegion(context: Context) : String{
        return localDataManager.getSharedPreferences(context, "region", "us")!!
    }

}
