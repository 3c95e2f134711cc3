/*
 * Exercises the generator tab against the TmdbServer from startTmdb. It covers marking genres,
 * setting the rating and years, the checks done before any request, and the random movie screen
 * that opens after the 4 s wait. It also covers that screen's watchlist button and try-again
 * limit, and the paths where no movie matches, the user leaves early or the server is down. Each
 * test starts with an empty watchlist and a freshly launched MainActivity showing the generator.
 */
package com.valterix.randomoviegenerator.view

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.NumberPicker
import android.widget.SeekBar

import androidx.recyclerview.widget.RecyclerView

import com.valterix.randomoviegenerator.R
import com.valterix.randomoviegenerator.launchMain
import com.valterix.randomoviegenerator.rows
import com.valterix.randomoviegenerator.shownFragment
import com.valterix.randomoviegenerator.openTab
import com.valterix.randomoviegenerator.startTmdb
import com.valterix.randomoviegenerator.stored
import com.valterix.randomoviegenerator.storedNames
import com.valterix.randomoviegenerator.text
import com.valterix.randomoviegenerator.waitFor
import com.valterix.randomoviegenerator.watchlistDao

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

import stubs.tmdb.TmdbServer

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MovieGeneratorFragmentTest {

    private lateinit var server: TmdbServer
    private lateinit var main: MainActivity
    private lateinit var generator: MovieGeneratorFragment

    @Before
    fun setUp() {
        server = startTmdb()
        // Empties the watchlist first, because the assertions below compare the whole stored list.
        runBlocking { watchlistDao().deleteAll() }
        main = launchMain()
        generator = openTab(main, R.id.movieGeneratorFragment) as MovieGeneratorFragment
    }

    @After
    fun tearDown() = server.stop()

    private fun view(id: Int): View = generator.requireView().findViewById(id)

    /** Taps a genre row and gives back whether its checkmark shows. */
    private fun tapGenre(name: String): Boolean {
        val list = view(R.id.checkRecyclerView) as RecyclerView
        // The genre rows may not be there yet, so this waits for at least one laid-out row.
        waitFor { rows(list).isNotEmpty() }
        val row = rows(list).first { text(it, R.id.listText) == name }
        row.performClick()
        // The imageSelected checkmark's visibility is the row's selection state as the user sees
        // it.
        return row.findViewById<View>(R.id.imageSelected).visibility == View.VISIBLE
    }

    private fun latestAlert(): String =
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message.toString()

    /** Taps Generate, waits for the page count and lets the 4 s pass; gives back the random screen. */
    private fun generate(): RandomMovieScreen? {
        view(R.id.generatorCreateButton).performClick()
        // randomPage becomes non-null once the first answer is in; idling 4 s of clock time then
        // lets the delayed random screen open.
        waitFor { generator.randomPage != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        return randomScreen()
    }

    private fun randomScreen() = generator.childFragmentManager.findFragmentByTag("randomScreen") as RandomMovieScreen?

    @Test
    fun `the generator marks genres, sends the filters and opens a random movie`() {
        assertTrue(tapGenre("Action"))
        // A second tap unmarks the genre, and with no genre marked the Generate button is hidden.
        assertFalse(tapGenre("Action"))
        assertEquals(View.GONE, view(R.id.generatorCreateButton).visibility)
        assertTrue(tapGenre("Action"))
        assertEquals(View.VISIBLE, view(R.id.generatorCreateButton).visibility)
        (view(R.id.ratingSeekBar) as SeekBar).progress = 12
        // The progress of 12 set above must read as Rating: 6.0 and reach the request as
        // vote_average.gte=6.0.
        assertEquals("Rating: 6.0", text(generator.requireView(), R.id.ratingText))

        val screen = generate()!!
        // The expected query ends with page 1, the untouched release-date range, the 6.0 rating
        // and the marked genre ids, each followed by a comma.
        assertTrue(server.requests.any { it.startsWith("/3/discover/movie") && it.endsWith(
            "&page=1&primary_release_date.gte=2010-01-01&primary_release_date.lte=2020-01-01&vote_average.gte=6.0&with_genres=28,") })

        val shown = screen.requireView()
        waitFor { text(shown, R.id.randomMovieName).isNotEmpty() && text(shown, R.id.randomMovieCast).isNotEmpty() }
        // The pick is random, so any title the server can return for Action is accepted, provided
        // the rating shown belongs to that title.
        val titles = mapOf("Frostline" to "7.0/10", "Signal Lost" to "7.3/10", "Ironwood Pass" to "6.8/10",
            "Thunder Ledger" to "6.5/10", "Harbor Lights Protocol" to "6.2/10", "Quiet Engines" to "6.1/10")
        assertEquals(titles[text(shown, R.id.randomMovieName)], text(shown, R.id.randomMovieAverage))
        assertEquals(View.VISIBLE, shown.findViewById<View>(R.id.randomConstrain).visibility)
        waitFor { rows(shown.findViewById(R.id.randomMovieRecycler)).isNotEmpty() }

        shown.findViewById<View>(R.id.backBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(screen.isAdded)
    }

    @Test
    fun `Generate checks the years and the genres before it asks the API`() {
        // performClick works even while the button is hidden, so this reaches the genre check
        // directly.
        view(R.id.generatorCreateButton).performClick()
        assertEquals("Please, Select Genre", latestAlert())

        tapGenre("Drama")
        val toYear = view(R.id.toYearPicker) as NumberPicker
        toYear.value = 1
        // NumberPicker.setValue does not notify its listener, so the change is delivered by hand,
        // as a user's scroll would deliver it.
        shadowOf(toYear).onValueChangeListener.onValueChange(toYear, 0, 1)
        view(R.id.generatorCreateButton).performClick()
        assertEquals("To Year must be greater than From Year", latestAlert())
        assertFalse(server.requests.any { it.startsWith("/3/discover") })
    }

    @Test
    fun `the random screen adds to the watchlist and ends after the fourth try`() {
        tapGenre("Action")
        val screen = generate()!!
        val shown = screen.requireView()
        waitFor { text(shown, R.id.randomMovieName).isNotEmpty() }
        val add = shown.findViewById<View>(R.id.randomScreenAdd)
        waitFor { add.visibility == View.VISIBLE }
        add.performClick()
        waitFor { storedNames() == listOf(text(shown, R.id.randomMovieName)) }

        // Three tries keep the screen open; together with the first pick, that makes four movies
        // shown.
        repeat(3) {
            shown.findViewById<View>(R.id.tryAgainBtn).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(screen.isAdded)
        }
        // Each try picks one movie and asks once for its credits.
        fun count(part: String) = server.requests.count { part in it }
        // Four movies shown are expected to produce five discover requests, one more than the
        // picks, and at least four credits requests.
        waitFor { count("/3/discover") == 5 && count("/credits") >= 4 }
        // Extra idling catches any late duplicate credits request before the exact count is
        // checked.
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertEquals(4, count("/credits"))
        // A fifth try is refused: the screen closes and the alert suggests creating again.
        shown.findViewById<View>(R.id.tryAgainBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Maybe you should Create Again :)", latestAlert())
        assertFalse(screen.isAdded)
    }

    @Test
    fun `genres that arrive after the movie fill its label and entry, and a stored movie shows no add button`() {
        tapGenre("Drama")
        // Delays the genre list by 1500 ms so the movie arrives before the genre names it needs.
        server.delays["/3/genre/movie/list"] = 1500
        val shown = generate()!!.requireView()
        waitFor { text(shown, R.id.randomMovieName) == "The Glass Orchard" }
        // The label is filled in once the late genres arrive, and the stored entry below must
        // carry the same names.
        waitFor { text(shown, R.id.randomMovieGenre) == "Drama,Mystery," }
        val add = shown.findViewById<View>(R.id.randomScreenAdd)
        waitFor { add.visibility == View.VISIBLE }
        add.performClick()
        waitFor { stored().map { it.genres } == listOf("Drama,Mystery,") }

        shown.findViewById<View>(R.id.tryAgainBtn).performClick()
        // One more discover request marks the next pick; the idling after it lets that pick's view
        // settle.
        waitFor { server.requests.count { it.startsWith("/3/discover") } == 3 }
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        // The movie now shown is already in the watchlist, so its add button must be hidden.
        assertEquals(View.GONE, add.visibility)
    }

    @Test
    fun `leaving the generator during the wait opens no random screen`() {
        tapGenre("Action")
        view(R.id.generatorCreateButton).performClick()
        waitFor { generator.randomPage != null }
        assertTrue(openTab(main, R.id.watchedFragment) is WatchedFragment)
        // The 4 s delay runs out after the user has left; the Watched screen must stay and no
        // random screen may replace it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(shownFragment(main) is WatchedFragment)
    }

    @Test
    fun `no movie for the filters closes the random screen with its alert`() {
        tapGenre("Action")
        (view(R.id.ratingSeekBar) as SeekBar).progress = 20
        // The rating progress of 20 set above is expected to match no movie, so Generate ends in
        // the no-movie path.
        generate()
        assertEquals("\nThere is no such movie", ShadowToast.getTextOfLatestToast())
        waitFor { randomScreen() == null }
        assertEquals("Maybe you should Create Again :)", latestAlert())
    }

    @Test
    fun `a failed request closes the random screen with a toast`() {
        tapGenre("Action")
        server.stop()
        view(R.id.generatorCreateButton).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        waitFor { randomScreen() == null }
        assertEquals("There is a Problem", ShadowToast.getTextOfLatestToast())
    }
}
