/*
 * Checks the feed screen, NewTrendFragment, against the TmdbServer from startTmdb. It covers the
 * five lists and the image slider, and that taps during a refresh open nothing. It also covers the
 * slide-show timer stopping when the feed is left, the error texts when the server is down, and
 * the details sheet with its genres, cast and trailers. However often Add is tapped, the sheet
 * must store one watchlist entry.
 */
package com.valterix.randomoviegenerator.view

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.valterix.randomoviegenerator.R
import com.valterix.randomoviegenerator.launchMain
import com.valterix.randomoviegenerator.openTab
import com.valterix.randomoviegenerator.rows
import com.valterix.randomoviegenerator.sheetOf
import com.valterix.randomoviegenerator.shownFragment
import com.valterix.randomoviegenerator.startTmdb
import com.valterix.randomoviegenerator.storedNames
import com.valterix.randomoviegenerator.text
import com.valterix.randomoviegenerator.viewmodel.NewTrenViewModel
import com.valterix.randomoviegenerator.waitFor
import com.valterix.randomoviegenerator.watchlistDao

import kotlinx.coroutines.runBlocking

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import stubs.tmdb.TmdbServer

@RunWith(RobolectricTestRunner::class)
class NewTrendFragmentTest {

    private lateinit var server: TmdbServer

    @Before
    fun setUp() {
        server = startTmdb()
        // Each test starts with an empty watchlist, so storedNames can be compared exactly.
        runBlocking { watchlistDao().deleteAll() }
    }

    @After
    fun tearDown() = server.stop()

    private fun feed(): Pair<MainActivity, View> {
        val main = launchMain()
        val feed = shownFragment(main)
        assertTrue(feed is NewTrendFragment)
        return main to feed.requireView()
    }

    private fun names(view: View, list: Int) =
        rows(view.findViewById(list)).map { text(it, R.id.movieName) }

    @Test
    fun `the feed fills its five lists from the API`() {
        val (_, view) = feed()
        // The lists and the slider's adapter are filled by separate requests that can finish in
        // any order, so the test waits for every one.
        waitFor { names(view, R.id.tvTrendRecycler).isNotEmpty() && names(view, R.id.newMovieRecycler).isNotEmpty() &&
            names(view, R.id.trendingMovieRecycler).isNotEmpty() && names(view, R.id.tvOnTheAirRecycler).isNotEmpty() &&
            view.findViewById<ViewPager2>(R.id.viewPagerImageSlider).adapter != null }

        assertEquals(listOf("Orbit of Ashes", "Frostline"), names(view, R.id.trendingMovieRecycler).take(2))
        assertEquals(listOf("Small Hours", "Lighthouse Nine"), names(view, R.id.newMovieRecycler).take(2))
        assertTrue("Starfall Colony" in names(view, R.id.tvOnTheAirRecycler))
        assertEquals("Starfall Colony", names(view, R.id.tvTrendRecycler).first())

        // The slider shows the soonest release first and doubles its list when it nears the end.
        val slider = view.findViewById<ViewPager2>(R.id.viewPagerImageSlider)
        // rows lays out the pager's inner RecyclerView, which is ViewPager2's first child, so its
        // first page has a view to read.
        val pages = rows(slider.getChildAt(0) as RecyclerView)
        assertEquals("Orbit of Ashes", text(pages.first(), R.id.upcomingTitle))
        // 8 is the count the list must reach once the slide show has moved near its end.
        waitFor { slider.adapter!!.itemCount == 8 }
    }

    @Test
    fun `a tap while a list or the slider refreshes opens nothing`() {
        val (main, view) = feed()
        val feed = shownFragment(main)
        waitFor { names(view, R.id.newMovieRecycler).isNotEmpty() }
        val row = rows(view.findViewById(R.id.newMovieRecycler))[0]
        val nowPlaying = ViewModelProvider(feed).get(NewTrenViewModel::class.java).nowPlayingMovies
        // Setting the LiveData to its own value makes its observers run again, which the fragment
        // treats as a refresh, so the row tap right after must be ignored.
        nowPlaying.value = nowPlaying.value
        row.performClick()

        // The slide show moves on to the second-to-last page, which grows the slider's list.
        val slider = view.findViewById<ViewPager2>(R.id.viewPagerImageSlider)
        waitFor { slider.adapter != null }
        val pager = slider.getChildAt(0) as RecyclerView
        rows(pager)
        waitFor { slider.adapter!!.itemCount == 8 }
        // Index 6 of the 8 items; the false argument skips the smooth scroll, so the page becomes
        // current at once.
        slider.setCurrentItem(6, false)
        rows(pager)
        // The page view is taken before the list grows, so the tap below lands while the slider is
        // refreshing.
        val page = pager.findViewHolderForAdapterPosition(6)!!.itemView
        // Runs main-looper tasks one at a time and stops as soon as the list has grown, so the tap
        // happens before later tasks can finish the refresh.
        while (slider.adapter!!.itemCount < 16) shadowOf(Looper.getMainLooper()).runOneTask()
        page.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Neither tap may have added a details sheet.
        assertNull(feed.childFragmentManager.findFragmentByTag("bottomFragment"))
    }

    @Test
    fun `leaving the feed stops its slide show`() {
        val (main, _) = feed()
        // java.util.Timer threads are named Timer- followed by a number by default, so their count
        // tracks the running slide shows.
        fun slideShows() = Thread.getAllStackTraces().keys.count { it.name.startsWith("Timer-") }
        val before = slideShows()
        openTab(main, R.id.movieGeneratorFragment)
        openTab(main, R.id.newTrendFragment)
        // Leaving and returning starts a new timer; the count must fall back to its earlier value,
        // which shows the old timer has stopped.
        waitFor { slideShows() == before }
        Thread.sleep(200)
        assertEquals(before, slideShows())
    }

    @Test
    fun `every list shows its error text when the API can't be reached`() {
        server.stop()
        val (_, view) = feed()
        val errors = listOf(R.id.upcomingError, R.id.trendingMovieError, R.id.nowPlayingError,
            R.id.tvOnTheAirError, R.id.tvTrendError)
        waitFor { errors.all { view.findViewById<View>(it).visibility == View.VISIBLE } }
    }

    @Test
    fun `a movie card opens its details, trailers play and the title is stored once`() {
        val (main, view) = feed()
        val feed = shownFragment(main)
        val genres = ViewModelProvider(feed).get(NewTrenViewModel::class.java).genresMovie
        // The sheet's genre line needs the movie genre list, so the tap waits for it as well as
        // for the second row.
        waitFor { names(view, R.id.trendingMovieRecycler).size > 1 && genres.value != null }
        rows(view.findViewById(R.id.trendingMovieRecycler))[1].performClick()

        val sheet = sheetOf(feed)
        assertEquals("Frostline", text(sheet, R.id.bottom_sheet_name))
        assertEquals("7.0/10", text(sheet, R.id.bottom_sheet_vote_Average))
        assertEquals("Action,Adventure,Fantasy,", text(sheet, R.id.bottom_sheet_genre))
        waitFor { text(sheet, R.id.castText) == "Kara Voss,Liam Ashgrove,Oren Baptiste," }
        val trailers = sheet.findViewById<RecyclerView>(R.id.bottom_recycler)
        waitFor { rows(trailers).size == 2 }
        rows(trailers)[0].performClick()
        // A trailer tap must start a view intent for the YouTube watch URL built from the video
        // key.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=Fl7aMn3qE92"), started.data)

        val add = sheet.findViewById<View>(R.id.addDb)
        waitFor { add.visibility == View.VISIBLE }
        add.performClick()
        // Three quick taps on Add must still store the title only once.
        add.performClick()
        add.performClick()
        waitFor { storedNames() == listOf("Frostline") }
        // Waits a little longer so a late second insert would show up before the final check.
        Thread.sleep(200)
        assertEquals(listOf("Frostline"), storedNames())
    }

    @Test
    fun `a TV card asks the TV endpoints`() {
        val (main, view) = feed()
        waitFor { names(view, R.id.tvTrendRecycler).isNotEmpty() }
        rows(view.findViewById(R.id.tvTrendRecycler))[0].performClick()
        val sheet = sheetOf(shownFragment(main))
        assertEquals("Starfall Colony", text(sheet, R.id.bottom_sheet_name))
        waitFor { text(sheet, R.id.castText).isNotEmpty() }
        // The credits request must use the TV path rather than the movie one.
        assertTrue(server.requests.any { it.startsWith("/3/tv/202/credits") })
        waitFor { rows(sheet.findViewById(R.id.bottom_recycler)).size == 2 }
    }

    @Test
    fun `the sheet shows its trailer error text when the request fails`() {
        val (main, view) = feed()
        waitFor { names(view, R.id.newMovieRecycler).isNotEmpty() }
        // The server stops after the list has loaded, so only the sheet's own requests fail.
        server.stop()
        rows(view.findViewById(R.id.newMovieRecycler))[0].performClick()
        val sheet = sheetOf(shownFragment(main))
        waitFor { sheet.findViewById<View>(R.id.trailerErrorText).visibility == View.VISIBLE }
    }
}
