/*
 * Runs MainActivity against the TmdbServer from startTmdb. The first test checks the bottom bar's
 * three tabs and that each tab swaps in its screen. The second picks German, Turkish and English
 * from the language popup and checks that each choice changes the now_playing query at once and is
 * still used on the next launch.
 */
package com.valterix.randomoviegenerator.view

import android.view.View

import com.valterix.randomoviegenerator.R
import com.valterix.randomoviegenerator.launchMain
import com.valterix.randomoviegenerator.openTab
import com.valterix.randomoviegenerator.shownFragment
import com.valterix.randomoviegenerator.startTmdb
import com.valterix.randomoviegenerator.waitFor

import me.ibrahimsn.lib.SmoothBottomBar

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun `the bottom bar's tabs switch the three screens`() {
        val server = startTmdb()
        try {
            val main = launchMain()
            val bar = main.findViewById<SmoothBottomBar>(R.id.bottomBar)
            // The bar's menu may still be empty right after setup, so the test waits until all
            // three items exist.
            waitFor { bar.menu.size() == 3 }
            assertEquals(listOf("Feed", "Generator", "Watched"),
                (0 until 3).map { bar.menu.getItem(it).title.toString() })
            assertTrue(shownFragment(main) is NewTrendFragment)

            // Visits Generator, Watched and then Feed; each tap must show the matching fragment
            // class and mark that tab as selected.
            for ((tab, screen) in listOf(R.id.movieGeneratorFragment to MovieGeneratorFragment::class.java,
                R.id.watchedFragment to WatchedFragment::class.java, R.id.newTrendFragment to NewTrendFragment::class.java)) {
                assertTrue(screen.isInstance(openTab(main, tab)))
                assertEquals(tab, bar.selectedItemId)
            }
        } finally {
            server.stop()
        }
    }

    @Test
    fun `a language choice is stored, recreates the screen and reaches the requests`() {
        val server = startTmdb()
        try {
            // The query ending expected from a launch with no stored choice yet: English with
            // region us.
            var stored = "language=en&page=1&region=us"
            for ((item, query) in listOf(R.id.german to "language=de&page=1&region=de",
                R.id.turkish to "language=tr&page=1&region=tr", R.id.english to "language=en&page=1&region=us")) {
                // A new start asks with the choice stored before.
                server.requests.clear()
                val main = launchMain()
                waitFor { server.requests.any { it.startsWith("/3/movie/now_playing") } }
                assertTrue(server.requests.any { it.startsWith("/3/movie/now_playing") && it.endsWith(stored) })

                main.findViewById<View>(R.id.lang_button).performClick()
                val popup = ShadowPopupMenu.getLatestPopupMenu()
                server.requests.clear()
                // Calls the popup's listener directly with the chosen item. It should store the
                // language, recreate the screen and send a now_playing request ending with the new
                // query.
                shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
                waitFor { server.requests.any { it.startsWith("/3/movie/now_playing") && it.endsWith(query) } }
                // The next launch must begin with this choice; for example, after German the
                // second launch expects language=de&page=1&region=de.
                stored = query
            }
        } finally {
            server.stop()
        }
    }
}
