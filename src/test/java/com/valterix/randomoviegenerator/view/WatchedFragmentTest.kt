package com.valterix.randomoviegenerator.view

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valterix.randomoviegenerator.R
import com.valterix.randomoviegenerator.launchMain
import com.valterix.randomoviegenerator.model.WatchlistModel
import com.valterix.randomoviegenerator.rows
import com.valterix.randomoviegenerator.openTab
import com.valterix.randomoviegenerator.sheetOf
import com.valterix.randomoviegenerator.startTmdb
import com.valterix.randomoviegenerator.text
import com.valterix.randomoviegenerator.waitFor
import com.valterix.randomoviegenerator.watchlistDao

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

import stubs.tmdb.TmdbServer

@RunWith(RobolectricTestRunner::class)
class WatchedFragmentTest {

    private lateinit var server: TmdbServer
    private lateinit var watched: WatchedFragment
    private lateinit var grid: RecyclerView

    @Before
    fun setUp() {
        server = startTmdb()
        runBlocking {
            // Clearing first leaves exactly these two rows, and the expected name lists in both
            // tests rely on that.
            watchlistDao().deleteAll()
            watchlistDao().addWatchlist(WatchlistModel(110, "Frostline", "A cold case.", "Action,", "/frostline.png", "7.0", "movie"))
            watchlistDao().addWatchlist(WatchlistModel(202, "Starfall Colony", "Settlers.", "Drama,", "/starfall.png", "8.0", "tv"))
        }
        watched = openTab(launchMain(), R.id.watchedFragment) as WatchedFragment
        grid = watched.requireView().findViewById(R.id.watched_list)
        // The rows appear only after the stored entries are read, so nothing is touched until both
        // are shown.
        waitFor { rows(grid).size == 2 }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Labels in grid order, taken from each row's textWatched view.
     */
    private fun names() = rows(grid).map { text(it, R.id.textWatched) }

    @Test
    fun `the grid shows the stored titles and a tap opens their details`() {
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("Frostline", "Starfall Colony"), names())

        // Index 1 is Starfall Colony, the tv entry, so its credits should be requested under
        // /3/tv/202.
        rows(grid)[1].performClick()
        val sheet = sheetOf(watched)
        assertEquals("Starfall Colony", text(sheet, R.id.bottom_sheet_name))
        // The stored "8.0" is shown with "/10" appended.
        assertEquals("8.0/10", text(sheet, R.id.bottom_sheet_vote_Average))
        // The cast text is filled only once the credits answer arrives, so the test waits for it
        // before checking the recorded requests.
        waitFor { text(sheet, R.id.castText).isNotEmpty() }
        assertTrue(server.requests.any { it.startsWith("/3/tv/202/credits") })
        // The add button stays hidden on a sheet opened from this list.
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.addDb).visibility)
    }

    @Test
    fun `the watched button deletes after Yes and Delete all empties the grid`() {
        rows(grid)[0].findViewById<View>(R.id.iWatched).performClick()
        val confirm = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The message is compared exactly, including the space before the question mark.
        assertEquals("Are you sure you watched to Frostline ?", shadowOf(confirm).message.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { names() == listOf("Starfall Colony") }

        // No dialog is confirmed here, so Delete all clears the grid directly.
        watched.requireView().findViewById<View>(R.id.deleteAll).performClick()
        waitFor { names().isEmpty() }
    }
}
